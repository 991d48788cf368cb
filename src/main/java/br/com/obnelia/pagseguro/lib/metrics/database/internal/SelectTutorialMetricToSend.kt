/*
 * Holds one tutorial metric waiting to be sent, recording whether every permission was granted,
 * along with device context.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

data class SelectTutorialMetricToSend(
  val idTutorialCommand: String,
  val idMetric: Long,
  val sendToFirebase: Boolean,
  val sendToNewRelic: Boolean,
  val allPermissionGranted: Boolean?,
  val timeBindedService: Long?,
  val appBindedName: String?,
  val serialNumberKey: String?,
  val deviceModelKey: String?,
  val plugPagServiceVersion: String?
)
