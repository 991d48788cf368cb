/*
 * Typed key over the EventMetricDatabase KType, under which the metrics database is registered for
 * injection.
 */
package br.com.obnelia.pagseguro.lib.metrics.inject

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.database.internal.EventMetricDatabase

import kotlin.reflect.KType

internal class EventMetricDatabaseKey(type: KType) : FullInjectType<EventMetricDatabase>(type)
