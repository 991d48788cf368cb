/*
 * Holds one tech activation metric waiting to be sent: the TableMetricData fields, the start data,
 * the technician and service-order details given at result time, and the saved states.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

import br.com.obnelia.pagseguro.lib.metrics.type.MetricType

/**
 * Has 24 fields in the same order as the selectTechActivationMetricsToSend mapper. Adding a column
 * means changing both in step.
 */
data class SelectTechActivationMetricsToSend(
  val idMetric: Long,
  val metricType: MetricType,
  val sendToNewRelic: Boolean,
  val sendToFirebase: Boolean,
  val metricTime: Long?,
  val idTechActivation: String,
  val applicationCode: String?,
  val serialNumber: String?,
  val timeMetricStart: Long?,
  val simCard: String?,
  val commType: String?,
  val operatorName: String?,
  val technicianName: String?,
  val serviceOrderNumber: String?,
  val dateTime: String?,
  val result: Int?,
  val errorCode: String?,
  val errorMessage: String?,
  val timeMetricResult: Long?,
  val userProfileSaved: Boolean?,
  val rollMeterDateSaved: Boolean?,
  val poolingCounter: Int?,
  val ppsVersion: String?,
  val techActivationTimeStartToResult: Long?
)
