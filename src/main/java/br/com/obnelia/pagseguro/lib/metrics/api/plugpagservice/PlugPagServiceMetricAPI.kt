/*
 * Handles PlugPagService metrics by routing each one by its runtime type. Only payment metrics are
 * accepted, and they are handed to a lazily injected repository. For each payment metric,
 * insertPaymentMetric runs four steps in order: an optional clear of the PaymentMetric unique id,
 * obtaining the id through the base class, storing the typed row, and an optional clear
 * afterwards. The id for PaymentMetric is kept by the base class between calls.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice

import br.com.obnelia.pagseguro.lib.inject.factory.InjectFactory
import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.common.BaseWithUniqueIdMetricAPI
import br.com.obnelia.pagseguro.lib.metrics.api.common.IMetricAPI
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.IPlugPagServiceMetric
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetric
import br.com.obnelia.pagseguro.lib.metrics.exception.MetricException
import br.com.obnelia.pagseguro.lib.metrics.log.Logger
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.typeOf

class PlugPagServiceMetricAPI : BaseWithUniqueIdMetricAPI<IPlugPagServiceMetric> {

    // Resolved lazily from the global injection scope
    private val repository: PlugPagServiceRepository by lazy {
        val factory: InjectFactory = GlobalScope
        factory.getInstance(
            object : FullInjectType<PlugPagServiceRepository>(typeOf<PlugPagServiceRepository>()) {}.type
        ) as PlugPagServiceRepository
    }

    constructor(scope: CoroutineScope) : super(scope)

    constructor() : super()

    override suspend fun onMetricReceived(metric: IPlugPagServiceMetric) {

        Logger.log("Metric received -> ${metric::class.simpleName}")

        // PaymentMetric is the only accepted subtype; any other IPlugPagServiceMetric throws
        // MetricException.
        when (metric) {
            is PaymentMetric -> insertPaymentMetric(metric)
            else -> throw MetricException("Invalid PlugPagServiceMetric")
        }
    }

    internal fun insertPaymentMetric(metric: PaymentMetric) {

        // The clear must run before createOrGetUniqueID, so that any id already held for
        // PaymentMetric is dropped before the id is obtained.
        if (metric.shouldClearUniqueIdBefore()) {
            Logger.log("Clearing unique id before handle metric.")
            clearUniqueID(PaymentMetric::class)
        }

        // The block gives the id to the repository, which writes the MetricData and link rows with
        // it. The id is set on the metric before insertPaymentByType so the typed row carries it.
        metric.idPayment = createOrGetUniqueID(PaymentMetric::class) { id ->
            repository.insertMetricDataAndPaymentMetricData(id)
        }

        repository.insertPaymentByType(metric)

        // Clearing after the insert means this metric's id is no longer held for PaymentMetric.
        if (metric.shouldClearUniqueIdAfter()) {
            Logger.log("Clearing unique id after handle metric.")
            clearUniqueID(PaymentMetric::class)
        }
    }

    companion object {
        /**
         * Builds a new instance with the no-argument constructor on every call.
         */
        fun getInstance(): IMetricAPI<IPlugPagServiceMetric> {
            return PlugPagServiceMetricAPI()
        }
    }
}
