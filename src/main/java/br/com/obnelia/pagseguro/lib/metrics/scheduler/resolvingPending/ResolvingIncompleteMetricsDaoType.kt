package br.com.obnelia.pagseguro.lib.metrics.scheduler.resolvingPending

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.database.dao.ResolvingIncompleteMetricsDao
import kotlin.reflect.KType

/**
 * Wraps the KType of ResolvingIncompleteMetricsDao for the GlobalScope lookup in MetricResolver.
 */
internal class ResolvingIncompleteMetricsDaoType(
    type: KType
) : FullInjectType<ResolvingIncompleteMetricsDao>(type)
