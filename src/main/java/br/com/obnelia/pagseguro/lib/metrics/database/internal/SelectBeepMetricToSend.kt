/*
 * Holds one beep-command metric waiting to be sent. It combines the start fields (service,
 * command, versions, bind time) with the result fields (beep settings, outcome, error details,
 * duration).
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

/**
 * The command id comes first and sendToFirebase precedes sendToNewRelic, so positional
 * destructuring differs from the activation rows.
 */
data class SelectBeepMetricToSend(
  val idBeepCommand: String,
  val idMetric: Long,
  val sendToFirebase: Boolean,
  val sendToNewRelic: Boolean,
  val operationServiceName: String?,
  val terminalServiceCommand: String?,
  val timeMetricStart: Long?,
  val appTerminalServiceVersion: String?,
  val timeBindedService: Long?,
  val appBindedVersion: String?,
  val appBindedName: String?,
  val appWrapperVersion: String?,
  val timeout: Int?,
  val beepDuration: Int?,
  val beepFrequency: String?,
  val operationName: String?,
  val terminalServiceResult: Int?,
  val errorCode: String?,
  val message: String?,
  val hasErrorDeliver: Boolean?,
  val busySafeService: Boolean?,
  val timeMetricResult: Long?,
  val durationCommand: Long?
)
