/*
 * Typed key over the ResolvingIncompleteMetricsDao KType, under which MetricsInitializer registers
 * that DAO for injection.
 */
package br.com.obnelia.pagseguro.lib.metrics.inject

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.database.dao.ResolvingIncompleteMetricsDao

import kotlin.reflect.KType

internal class ResolvingIncompleteMetricsDaoKey(type: KType) :
    FullInjectType<ResolvingIncompleteMetricsDao>(type)
