/*
 * Holds one update event within a payment, tied to that payment by idPayment and ordered by its
 * own idUpdateMetric.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

data class TablePaymentMetricUpdate(
  val idUpdateMetric: Long,
  val idPayment: String,
  val action: String?,
  val eventCode: Int?,
  val message: String?,
  val result: Int?,
  val printerStep: Int?,
  val errorCode: String?,
  val errorMessage: String?,
  val timeMetricUpdate: Long?
)
