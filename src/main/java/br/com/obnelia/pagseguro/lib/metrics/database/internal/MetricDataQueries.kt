/*
 * Declares the statements on TableMetricData: insert, last row id, one sent-update per destination
 * flag, and removeAllSent.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

import br.com.obnelia.pagseguro.lib.metrics.type.MetricType
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

internal interface MetricDataQueries : Transacter {
  fun selectLastRowId(): Query<Long>
  /**
   * A null idMetric lets AUTOINCREMENT assign the key.
   */
  fun insertMetricData(
    idMetric: Long?,
    metricType: MetricType,
    sendToNewRelic: Boolean,
    sendToFirebase: Boolean,
    metricTime: Long?
  )
  fun updateMetricDataSentToNewRelic(idMetric: Long)
  fun updateMetricDataSentToFirebase(idMetric: Long)
  fun removeAllSent()
}
