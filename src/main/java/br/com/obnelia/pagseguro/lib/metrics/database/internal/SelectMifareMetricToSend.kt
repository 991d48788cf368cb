/*
 * Holds one flat record of a Mifare command metric: two non-null ids, two boolean flags selecting
 * Firebase and New Relic as destinations, and nullable timing, version, card, result and block
 * fields. It also renders itself as a readable multi-line string.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

/**
 * As a data class, equals, hashCode, copy and componentN cover all thirty constructor properties,
 * so two records differing only in a nullable field are not equal.
 */
internal data class SelectMifareMetricToSend(
    val idMifareCommand: String,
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
    val cardType: String?,
    val cardKeyType: String?,
    val removeMode: String?,

    val cid: String?,
    val operationName: String?,

    val terminalServiceResult: Int?,
    val errorCode: String?,
    val message: String?,
    val hasErrorDeliver: Boolean?,
    val busySafeService: Boolean?,

    val timeMetricResult: Long?,

    val srcBlockNumber: String?,
    val destBlockNumber: String?,
    val blockNumber: String?,
    val blockValue: String?,
    val durationCommand: Long?
) {
    /**
     * Replaces the generated one-line toString with one property per line, in declaration order;
     * null values print as the text "null".
     */
    override fun toString(): String {
        // trimMargin runs after interpolation, so it drops the blank first and last lines and
        // strips each line up to '|'. A value whose own inner line starts with whitespace and '|'
        // would lose that prefix too.
        return """
  |SelectMifareMetricToSend [
  |  idMifareCommand: $idMifareCommand
  |  idMetric: $idMetric
  |  sendToFirebase: $sendToFirebase
  |  sendToNewRelic: $sendToNewRelic
  |  operationServiceName: $operationServiceName
  |  terminalServiceCommand: $terminalServiceCommand
  |  timeMetricStart: $timeMetricStart
  |  appTerminalServiceVersion: $appTerminalServiceVersion
  |  timeBindedService: $timeBindedService
  |  appBindedVersion: $appBindedVersion
  |  appBindedName: $appBindedName
  |  appWrapperVersion: $appWrapperVersion
  |  timeout: $timeout
  |  cardType: $cardType
  |  cardKeyType: $cardKeyType
  |  removeMode: $removeMode
  |  cid: $cid
  |  operationName: $operationName
  |  terminalServiceResult: $terminalServiceResult
  |  errorCode: $errorCode
  |  message: $message
  |  hasErrorDeliver: $hasErrorDeliver
  |  busySafeService: $busySafeService
  |  timeMetricResult: $timeMetricResult
  |  srcBlockNumber: $srcBlockNumber
  |  destBlockNumber: $destBlockNumber
  |  blockNumber: $blockNumber
  |  blockValue: $blockValue
  |  durationCommand: $durationCommand
  |]
  """.trimMargin()
    }
}
