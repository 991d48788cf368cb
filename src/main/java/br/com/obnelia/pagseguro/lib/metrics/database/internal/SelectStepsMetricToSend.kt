/*
 * Carries one step metric record: its command and metric ids, flags for whether it goes to
 * Firebase and New Relic, and nullable step, timing, app and device details. Only the text form is
 * customised; equality and copying stay as the data class generates them.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

/**
 * Data class holding a selected steps metric to send
 */
data class SelectStepsMetricToSend(

    val idStepsCommand: String,
    val idMetric: Long,
    val sendToFirebase: Boolean,
    val sendToNewRelic: Boolean,
    val stepName: String?,
    val stepType: String?,
    val stepTimeMetric: Long?,
    val timeBindedService: Long?,
    val appBindedName: String?,
    val serialNumberKey: String?,
    val deviceModelKey: String?,
    val plugPagServiceVersion: String?
) {
    /**
     * Replaces the generated one-line form with one field per line. trimMargin drops the blank
     * first and last lines, so the text starts at "SelectStepsMetricToSend [" and ends at "]".
     * Null fields print as "null", e.g. "  stepName: null".
     */
    override fun toString(): String {
        //strip the leading margin from each line
        return """
  |SelectStepsMetricToSend [
  |  idStepsCommand: $idStepsCommand
  |  idMetric: $idMetric
  |  sendToFirebase: $sendToFirebase
  |  sendToNewRelic: $sendToNewRelic
  |  stepName: $stepName
  |  stepType: $stepType
  |  stepTimeMetric: $stepTimeMetric
  |  timeBindedService: $timeBindedService
  |  appBindedName: $appBindedName
  |  serialNumberKey: $serialNumberKey
  |  deviceModelKey: $deviceModelKey
  |  plugPagServiceVersion: $plugPagServiceVersion
  |]
  """.trimMargin()
    }
}
