/*
 * Persistence of metrics with a single suspending write; the two queries, the per-id update of the
 * sent result and the removal of sent metrics are plain synchronous calls.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2

import br.com.obnelia.pagseguro.lib.metrics.v2.model.Metric

/**
 * Storage of the metrics (v2); RealmDao keeps them in Realm.
 */
interface IRealmDao {
    suspend fun write(metric: Metric)

    fun queryLocalMetricList(): List<Metric>

    fun queryMetricList(): List<Metric>

    fun updateMetricSentResult(id: String, sentToNewRelic: Boolean)

    fun removeAllSent()
}
