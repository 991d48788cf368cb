/*
 * Holds one activation-command metric waiting to be sent: its ids, the per-tool flags, app and
 * device context, and the outcome.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

/**
 * Positional destructuring follows this order, with sendToFirebase before sendToNewRelic.
 */
data class SelectActivationMetricToSend(
  val idActivationCommand: String,
  val idMetric: Long,
  val sendToFirebase: Boolean,
  val sendToNewRelic: Boolean,
  val activationCode: String?,
  val activationName: String?,
  val activationType: String?,
  val timeBindedService: Long?,
  val appBindedName: String?,
  val serialNumberKey: String?,
  val deviceModelKey: String?,
  val plugPagServiceVersion: String?,
  val statusResult: String?,
  val errorCode: String?,
  val errorMessage: String?
)
