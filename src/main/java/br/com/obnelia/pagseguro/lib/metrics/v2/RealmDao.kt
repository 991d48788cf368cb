/*
 * Keeps Metric objects in a Realm database and reads them back through fixed query strings.
 * Inserts use the suspending write, while updates and deletes use writeBlocking. Metrics named
 * PAYMENT_LOCAL fall outside both the pending and the sent queries, so removeAllSent never deletes
 * them.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2

import br.com.obnelia.pagseguro.lib.metrics.v2.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.v2.model.Metric

import io.realm.kotlin.Realm
import io.realm.kotlin.ext.query

class RealmDao(private val realm: Realm): IRealmDao {
    override suspend fun write(metric: Metric) {
        realm.write {
            copyToRealm(metric)
        }
    }

    override fun queryLocalMetricList(): List<Metric> =
        realm.query<Metric>(QUERY_LOCAL_METRICS).find()

    override fun queryMetricList(): List<Metric> =
        realm.query<Metric>(QUERY_METRICS_TO_SEND).find()

    override fun updateMetricSentResult(id: String, sentToNewRelic: Boolean) {
        // The lookup runs outside any transaction, so findLatest is needed inside writeBlocking to
        // get an editable copy. An unknown id skips the write entirely. With sentToNewRelic false,
        // the transaction still runs but changes nothing, so the metric stays pending.
        realm.query<Metric>(UPDATE_METRIC_QUERY, id).first().find()?.let { obj ->
            Logger.log("metric with id: $id found")
            realm.writeBlocking {
                findLatest(obj)?.let { metric ->
                    // Once delivered, the metric is no longer pending for New Relic
                    if (sentToNewRelic) metric.sendToNewRelic = false
                }
            }
        }
    }

    override fun removeAllSent() {
        realm.writeBlocking {
            // Querying through the transaction's own receiver keeps the deleted objects live
            // inside the write.
            val metricResults = this.query<Metric>(QUERY_ALL_METRICS_SENT)
            delete(metricResults)
        }
    }

    companion object {
        const val QUERY_LOCAL_METRICS = "name = 'PAYMENT_LOCAL'"
        const val QUERY_METRICS_TO_SEND = "sendToNewRelic = true and name != 'PAYMENT_LOCAL'"
        const val QUERY_ALL_METRICS_SENT = "sendToNewRelic = false and name != 'PAYMENT_LOCAL'"
        /**
         * $0 is bound to the id passed alongside the query.
         */
        const val UPDATE_METRIC_QUERY = "id = \$0 LIMIT(1)"
    }
}
