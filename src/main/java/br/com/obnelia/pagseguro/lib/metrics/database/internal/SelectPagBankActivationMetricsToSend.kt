/*
 * Holds one PagBank activation metric waiting to be sent. It begins with the TableMetricData
 * fields and ends with the start-to-result span, pagBankActivationTimeStartToResult.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

import br.com.obnelia.pagseguro.lib.metrics.type.MetricType

/**
 * Destructuring order matches the mapper of selectPagBankActivationMetricsToSend, column for
 * column.
 */
data class SelectPagBankActivationMetricsToSend(
  val idMetric: Long,
  val metricType: MetricType,
  val sendToNewRelic: Boolean,
  val sendToFirebase: Boolean,
  val metricTime: Long?,
  val idActivation: String,
  val applicationCode: String?,
  val serialNumber: String?,
  val timeMetricStart: Long?,
  val dateTime: String?,
  val result: Int?,
  val errorCode: String?,
  val errorMessage: String?,
  val timeMetricResult: Long?,
  val userProfileSaved: Boolean?,
  val rollMeterDateSaved: Boolean?,
  val poolingCounter: Int?,
  val ppsVersion: String?,
  val pagBankActivationTimeStartToResult: Long?
)
