/*
 * Wraps an IRealmDao so callers can store metrics, read local or pending ones, record delivery
 * results and purge sent ones. Each call goes straight to the DAO and then writes a log line.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2

import br.com.obnelia.pagseguro.lib.metrics.v2.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.v2.model.Metric

class MetricRepository(private val dao: IRealmDao) : IMetricRepository {

    override suspend fun insert(metric: Metric) {
        dao.write(metric)
        Logger.log("saved metric (v2)")
    }

    /**
     * apply hands back the queried list unchanged, so logging its size never alters the result.
     */
    override fun getLocalMetrics(): List<Metric> = dao.queryLocalMetricList().apply {
        Logger.log("local metrics $size")
    }

    override fun getMetricsToSend(): List<Metric> = dao.queryMetricList().apply {
        Logger.log("metrics to send $size")
    }

    override fun updateMetricDataSentResult(id: String, sentToNewRelic: Boolean) {
        dao.updateMetricSentResult(id, sentToNewRelic)
        Logger.log("metric $id updated")
    }

    override fun removeAllSent() {
        dao.removeAllSent()
        Logger.log("all sent metrics removed")
    }

    companion object {
        /**
         * Builds a new repository on every call rather than caching one.
         */
        fun getInstance(dao: IRealmDao) = MetricRepository(dao)
    }
}
