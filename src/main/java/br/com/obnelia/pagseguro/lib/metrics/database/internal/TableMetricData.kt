/*
 * Holds the row every metric shares: its id, its type, the per-tool send flags and a time.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

import br.com.obnelia.pagseguro.lib.metrics.type.MetricType
import com.squareup.sqldelight.ColumnAdapter

data class TableMetricData(
  val idMetric: Long,
  val metricType: MetricType,
  val sendToNewRelic: Boolean,
  val sendToFirebase: Boolean,
  val metricTime: Long?
) {
  /**
   * SQLDelight uses this ColumnAdapter to store metricType as a String column and read it back as
   * a MetricType.
   */
  class Adapter(
    val metricTypeAdapter: ColumnAdapter<MetricType, String>
  )
}
