/*
 * Holds one tech activation print metric waiting to be sent: the TableMetricData fields, then the
 * start and result of the print.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

import br.com.obnelia.pagseguro.lib.metrics.type.MetricType

/**
 * step is an Int here. techActivationPrintTimeStartToResult is the span from start to result.
 */
data class SelectTechActivationPrintMetricsToSend(
  val idMetric: Long,
  val metricType: MetricType,
  val sendToNewRelic: Boolean,
  val sendToFirebase: Boolean,
  val metricTime: Long?,
  val idTechActivationPrint: String,
  val serviceOrderNumber: String?,
  val ppsVersion: String?,
  val serialNumber: String?,
  val timeMetricStart: Long?,
  val result: Int?,
  val message: String?,
  val errorCode: String?,
  val step: Int?,
  val timeMetricResult: Long?,
  val techActivationPrintTimeStartToResult: Long?
)
