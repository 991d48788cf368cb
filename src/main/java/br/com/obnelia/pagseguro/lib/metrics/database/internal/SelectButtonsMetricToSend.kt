/*
 * Holds one button metric waiting to be sent, with its per-tool flags, the button's name, type and
 * time, and device context.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

data class SelectButtonsMetricToSend(
  val idButtonsCommand: String,
  val idMetric: Long,
  val sendToFirebase: Boolean,
  val sendToNewRelic: Boolean,
  val buttonName: String?,
  val buttonType: String?,
  val buttonTimeMetric: Long?,
  val timeBindedService: Long?,
  val appBindedName: String?,
  val serialNumberKey: String?,
  val deviceModelKey: String?,
  val plugPagServiceVersion: String?
)
