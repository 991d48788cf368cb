/*
 * Stores metric rows through the generated queries. insert writes one metric row and reads its row
 * id inside a single transaction. The two update methods mark a row as sent to one destination
 * each, and removeAllSent delegates to the query of the same name.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.common.dao

import br.com.obnelia.pagseguro.lib.metrics.api.common.data.MetricData
import br.com.obnelia.pagseguro.lib.metrics.database.internal.EventMetricDatabase
import br.com.obnelia.pagseguro.lib.metrics.database.internal.MetricDataQueries

internal open class MetricDataDao(database: EventMetricDatabase) {
    protected val metricDataQueries: MetricDataQueries = database.metricDataQueries

    fun insert(metric: MetricData): Long {
        // Any Throwable is swallowed and turned into -1, so callers must check the returned id
        // instead of catching errors.
        return try {
            metricDataQueries.transactionWithResult {
                metricDataQueries.insertMetricData(
                    metric.idMetric,
                    metric.metricType,
                    metric.sendToNewRelic,
                    metric.sendToFirebase,
                    metric.metricTime
                )
                // This runs in the same transaction, right after the insert, so the id is read
                // before any other write in that transaction.
                metricDataQueries.selectLastRowId().executeAsOne()
            }
        } catch (ex: Throwable) {
            -1
        }
    }

    fun updateMetricDataSentToNewRelic(idMetric: Long) {
        metricDataQueries.updateMetricDataSentToNewRelic(idMetric)
    }

    fun updateMetricDataSentToFirebase(idMetric: Long) {
        metricDataQueries.updateMetricDataSentToFirebase(idMetric)
    }

    fun removeAllSent() {
        metricDataQueries.removeAllSent()
    }
}
