/*
 * Turns one Mifare card-command measurement into metric events for two sinks. Attributes fall into
 * three groups (default, start and result), each built through createMap, which tags every group
 * with ID_TRANSACTION taken from idMifareCommand. The New Relic path merges the three groups into
 * a single event, while the Firebase path emits each group as its own event.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.dto.mifare

import br.com.obnelia.pagseguro.lib.metrics.api.common.dto.BaseMetricDataDto
import br.com.obnelia.pagseguro.lib.metrics.event.MetricEvent

/**
 * Every nullable field is still written into the attribute maps, so an absent value shows up as a
 * key mapped to null rather than a missing key.
 */
data class MifareMetricDto(

    override val idMetric: Long,
    override val sendToNewRelic: Boolean,
    override val sendToFirebase: Boolean,
    val idMifareCommand: String,
    val operationServiceName: String?,
    val terminalServiceCommand: String?,
    val appTerminalServiceVersion: String?,
    val timeBindedService: Long?,
    val appBindedVersion: String?,
    val appBindedName: String?,
    val appWrapperVersion: String?,
    val timeMetricStart: Long?,
    val timeMetricResult: Long?,
    val durationCommand: Long?,
    val cardType: String?,
    val cardKeyType: String?,
    val removeMode: String?,
    val cid: String?,
    val operationName: String?,
    val timeout: Int?,
    val terminalServiceResult: Int?,
    val errorCode: String?,
    val message: String?,
    val hasErrorDeliver: Boolean?,
    val busySafeService: Boolean?,
    val srcBlockNumber: String?,
    val destBlockNumber: String?,
    val blockNumber: String?,
    val blockValue: String?,
) : BaseMetricDataDto() {

    companion object {
        const val EVENT_NAME_MIFARE = "MIFARE_METRIC"
        const val EVENT_NAME_MIFARE_DEFAULT = "MIFARE_DEFAULT"
        const val EVENT_NAME_MIFARE_RESULT = "MIFARE_RESULT"
        const val EVENT_NAME_MIFARE_START = "MIFARE_START"
    }

    /**
     * The three groups share only ID_TRANSACTION, which has the same value in each, so the merge
     * loses nothing: 1 + 5 + 3 + 18 gives one event with 27 keys.
     */
    override fun generateNewRelicMetricEvents(): List<MetricEvent> {
        return buildList {
            val attributesDefault = buildMap<String, Any?> {
                putAll(attributesOfDefault())
                putAll(attributesOfStart())
                putAll(attributesOfMetricResult())
            }
            add(MetricEvent(EVENT_NAME_MIFARE, attributesDefault))
        }
    }

    /**
     * Events are emitted in the order default, start, result, and each carries the same
     * ID_TRANSACTION so the three can be joined again downstream.
     */
    override fun generateFirebaseMetricEvents(): List<MetricEvent> {
        return buildList {
            add(MetricEvent(EVENT_NAME_MIFARE_DEFAULT, attributesOfDefault()))
            add(MetricEvent(EVENT_NAME_MIFARE_START, attributesOfStart()))
            add(MetricEvent(EVENT_NAME_MIFARE_RESULT, attributesOfMetricResult()))
        }
    }

    fun attributesOfDefault(): Map<String, Any?> {
        val mapsParams: Array<out Pair<String, Any?>> = (arrayOf(
            "TS_TIME_SERVICE_BINDED" to timeBindedService,
            "TS_APP_TERMINAL_SERVICE_VERSION" to appTerminalServiceVersion,
            "AppBindedVersion" to appBindedVersion,
            "AppBindedName" to appBindedName,
            "AppWrapperVersion" to appWrapperVersion,
        ))

        return createMap(*mapsParams)
    }

    /**
     * ID_TRANSACTION is inserted first and the pairs after it, so a pair keyed ID_TRANSACTION
     * would replace it. The map returned by buildMap keeps this insertion order.
     */
    internal fun createMap(vararg pairs: Pair<String, Any?>): Map<String, Any?> {
        return buildMap {
            this["ID_TRANSACTION"] = this@MifareMetricDto.idMifareCommand
            putAll(pairs)
        }
    }

    internal fun attributesOfStart(): Map<String, Any?> {
        val mapsParams: Array<out Pair<String, Any?>> = (arrayOf(
            "TS_OPERATION_SERVICE_NAME" to operationServiceName,
            "TS_TIME_METRIC_START" to timeMetricStart,
            "TS_COMMAND" to terminalServiceCommand,
        ))

        return createMap(*mapsParams)
    }

    /**
     * operationName is written twice, under TS_OPERATION_NAME and TS_OPERATION_NAME_COMMAND, so
     * both keys always hold the same value.
     */
    internal fun attributesOfMetricResult(): Map<String, Any?> {
        val mapsParams: Array<out Pair<String, Any?>> = (arrayOf(
            "TS_OPERATION_NAME" to operationName,
            "TS_TIME_METRIC_RESULT" to timeMetricResult,
            "TS_METRIC_RESULT" to terminalServiceResult,
            "TS_ERROR_CODE" to errorCode,
            "TS_MESSAGE" to message,
            "TS_HAS_ERROR_DELIVER" to hasErrorDeliver,
            "TERMINAL_BUSY_SAFE_SERVICE" to busySafeService,
            "TS_DURATION_COMMAND" to durationCommand,
            "TS_OPERATION_NAME_COMMAND" to operationName,
            "TS_TIMEOUT" to timeout,
            "TS_KEY_CARD_TYPE" to cardKeyType,
            "TS_CARD_TYPE" to cardType,
            "TS_REMOVE_MODE" to removeMode,
            "TS_CARD_ID" to cid,
            "TS_SRC_BLOCK_NUMBER" to srcBlockNumber,
            "TS_DEST_BLOCK_NUMBER" to destBlockNumber,
            "TS_BLOCK_NUMBER" to blockNumber,
            "TS_BLOCK_VALUE" to blockValue,
        ))

        return createMap(*mapsParams)
    }
}
