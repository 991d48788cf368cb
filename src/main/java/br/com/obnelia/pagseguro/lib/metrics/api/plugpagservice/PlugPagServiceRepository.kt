/*
 * Writes PlugPagService payment metrics through an injected DAO.
 * insertMetricDataAndPaymentMetricData stores a MetricData row of type PPS_PAYMENT. It then stores
 * a PaymentMetricData row that joins the key returned for that row with the given payment id.
 * insertPaymentByType stores the row for the concrete payment metric subtype. The DAO is resolved
 * from the global injection scope on first use.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice

import br.com.obnelia.pagseguro.lib.inject.factory.InjectFactory
import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.common.data.MetricData
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.dao.PlugPagServiceDao
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetric
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricPolling
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricPrint
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricResult
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricStart
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricStep
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricTerminalError
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricUpdate
import br.com.obnelia.pagseguro.lib.metrics.exception.MetricException
import br.com.obnelia.pagseguro.lib.metrics.extension.isInserted
import br.com.obnelia.pagseguro.lib.metrics.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.type.MetricType
import kotlin.reflect.typeOf

class PlugPagServiceRepository {

    // Resolved lazily from the global injection scope
    private val dao: PlugPagServiceDao by lazy {
        val factory: InjectFactory = GlobalScope
        factory.getInstance(
            object : FullInjectType<PlugPagServiceDao>(typeOf<PlugPagServiceDao>()) {}.type
        ) as PlugPagServiceDao
    }

    /**
     * Returns true only when both inserts pass isInserted. If the MetricData insert fails, the
     * link row is never attempted and false is returned. If the first insert succeeds and the
     * second fails, the MetricData row remains and the result is still false.
     */
    fun insertMetricDataAndPaymentMetricData(idPayment: String): Boolean {

        Logger.log("Inserting relationship between MetricData and Payment (PPS)")

        // The Long returned by the DAO is the key of the new row. It is reused as idMetricData in
        // the link row, so the link can only be written after this insert.
        val idMetricData: Long = dao.insert(
            MetricData(
                type = MetricType.PPS_PAYMENT
            )
        )

        return if (idMetricData.isInserted()) {
            dao.insert(
                PaymentMetricData(
                    idPayment = idPayment,
                    idMetricData = idMetricData
                )
            ).isInserted()
        } else {
            Logger.log("Fail to insert MetricData on payment metric (PPS)")
            false
        }
    }

    /**
     * In each branch the smart cast gives dao.insert the concrete subtype, so every subtype needs
     * its own branch. The DAO results are discarded here, and a subtype not listed throws
     * MetricException.
     */
    fun insertPaymentByType(metric: PaymentMetric) {

        Logger.log("Inserting payment metric by type -> ${metric::class.simpleName}")

        when (metric) {
            is PaymentMetricStart -> dao.insert(metric)
            is PaymentMetricUpdate -> dao.insert(metric)
            is PaymentMetricPrint -> dao.insert(metric)
            is PaymentMetricStep -> dao.insert(metric)
            is PaymentMetricTerminalError -> dao.insert(metric)
            is PaymentMetricResult -> dao.insert(metric)
            is PaymentMetricPolling -> dao.insert(metric)
            else -> throw MetricException("Metric unknown")
        }
    }

    companion object {
        /**
         * Creates a new repository on every call rather than returning a shared one.
         */
        fun getInstance(): PlugPagServiceRepository {
            return PlugPagServiceRepository()
        }
    }
}
