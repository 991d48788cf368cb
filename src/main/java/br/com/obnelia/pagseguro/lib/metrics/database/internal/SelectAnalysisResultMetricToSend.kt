/*
 * Holds one analysis-result metric waiting to be sent, with its per-tool flags and account, app
 * and outcome fields.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

/**
 * Only the id and flag fields are non-null.
 */
data class SelectAnalysisResultMetricToSend(
  val idAnalysisResult: String,
  val idMetric: Long,
  val sendToFirebase: Boolean,
  val sendToNewRelic: Boolean,
  val timeMetric: Long?,
  val appVersion: String?,
  val appName: String?,
  val accountName: String?,
  val hasAccountActive: Boolean?,
  val name: String?,
  val result: String?,
  val status: String?,
  val message: String?,
  val analysisOrigin: String?,
  val simOperatorName: String?
)
