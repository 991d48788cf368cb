/*
 * Inject key type wrapping a KType, so GlobalScope can resolve the MetricRepository instance.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.scheduler.cleaner

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.v2.MetricRepository

import kotlin.reflect.KType

internal class MetricRepositoryInjectType(
    type: KType
) : FullInjectType<MetricRepository>(type)
