/*
 * Typed wrapper over the EventMetricDatabase KType; its type is read back to fetch the database
 * for OnboardingDao.
 */
package br.com.obnelia.pagseguro.lib.metrics.inject

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.database.internal.EventMetricDatabase

import kotlin.reflect.KType

internal class OnboardingDaoDatabaseLookup(type: KType) :
    FullInjectType<EventMetricDatabase>(type)
