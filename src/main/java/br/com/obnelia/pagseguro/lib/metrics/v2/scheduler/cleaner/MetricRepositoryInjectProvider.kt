/*
 * Function object that returns the MetricRepository from GlobalScope, keyed by its KType through
 * MetricRepositoryInjectType.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.scheduler.cleaner

import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.metrics.v2.MetricRepository

import kotlin.reflect.typeOf

internal object MetricRepositoryInjectProvider : () -> MetricRepository {

    // Resolves the MetricRepository registered in the global injection scope
    override fun invoke(): MetricRepository {
        // The cast throws if the lookup does not return a MetricRepository instance.
        return GlobalScope.getInstance(
            MetricRepositoryInjectType(typeOf<MetricRepository>()).type
        ) as MetricRepository
    }
}
