/*
 * Holds one beep command's metric fields and turns them into metric events. The fields fall into
 * three attribute groups: binding and version info, command start, and command result. createMap
 * builds each group's map and writes ID_TRANSACTION from idBeepCommand first. Firebase gets one
 * event per group, and New Relic gets a single event whose attributes are the three groups merged.
 * Null fields stay in the maps as null-valued entries rather than being dropped.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.dto.beep

import br.com.obnelia.pagseguro.lib.metrics.api.common.dto.BaseMetricDataDto
import br.com.obnelia.pagseguro.lib.metrics.event.MetricEvent

data class BeepMetricDto(
    override val idMetric: Long,
    override val sendToNewRelic: Boolean,
    override val sendToFirebase: Boolean,
    val idBeepCommand: String,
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
    val operationName: String?,
    val timeout: Int?,
    val beepDuration: Int?,
    val beepFrequency: String?,
    val terminalServiceResult: Int?,
    val errorCode: String?,
    val message: String?,
    val hasErrorDeliver: Boolean?,
    val busySafeService: Boolean?
) : BaseMetricDataDto() {

    /**
     * BEEP_METRICS names the merged New Relic event; the other three names label the per-group
     * Firebase events.
     */
    companion object {
        const val EVENT_NAME_BEEP_COMMAND = "BEEP_METRICS"
        const val EVENT_NAME_BEEP_DEFAULT = "BEEP_DEFAULT"
        const val EVENT_NAME_BEEP_START = "BEEP_START"
        const val EVENT_NAME_BEEP_RESULT = "BEEP_RESULT"
    }

    /**
     * Emits the DEFAULT, START and RESULT events in that order, and each one carries the same
     * ID_TRANSACTION value from idBeepCommand.
     */
    override fun generateFirebaseMetricEvents(): List<MetricEvent> {
        val listEvents = mutableListOf<MetricEvent>()

        listEvents += MetricEvent(
            eventName = EVENT_NAME_BEEP_DEFAULT,
            attributes = attributesOfDefault()
        )

        listEvents += MetricEvent(
            eventName = EVENT_NAME_BEEP_START,
            attributes = attributesOfStart()
        )

        listEvents += MetricEvent(
            eventName = EVENT_NAME_BEEP_RESULT,
            attributes = attributesOfMetricResult()
        )

        return listEvents.toList()
    }

    override fun generateNewRelicMetricEvents(): List<MetricEvent> {
        val listEvents = mutableListOf<MetricEvent>()

        // The groups share only the key ID_TRANSACTION, which holds the same value in each, so no
        // attribute is lost in the merge; a key placed in two groups would keep the value from the
        // later putAll.
        val finalMap = mutableMapOf<String, Any?>().also {
            it.putAll(attributesOfDefault())
            it.putAll(attributesOfStart())
            it.putAll(attributesOfMetricResult())
        }.toMap()

        // Index 0 on the empty list acts like a plain add, so the result is a one-element list.
        listEvents.add(0,
            MetricEvent(
                eventName = EVENT_NAME_BEEP_COMMAND,
                attributes = finalMap
            )
        )

        return listEvents.toList()
    }

    fun attributesOfDefault() = createMap(
        "TS_TIME_SERVICE_BINDED" to timeBindedService,
        "TS_APP_TERMINAL_SERVICE_VERSION" to appTerminalServiceVersion,
        "AppBindedVersion" to appBindedVersion,
        "AppBindedName" to appBindedName,
        "AppWrapperVersion" to appWrapperVersion
    )

    /**
     * Entries keep insertion order: ID_TRANSACTION first, then the pairs in argument order; a
     * later pair with a repeated key replaces the earlier value, so a pair keyed ID_TRANSACTION
     * would override idBeepCommand.
     */
    internal fun createMap(vararg pairs: Pair<String, Any?>): Map<String, Any?> {
        return mutableMapOf<String, Any?>().also {
            it["ID_TRANSACTION"] = idBeepCommand
            it.putAll(pairs)
        }.toMap()
    }

    internal fun attributesOfStart() = createMap(
        "TS_OPERATION_SERVICE_NAME" to operationServiceName,
        "TS_TIME_METRIC_START" to timeMetricStart,
        "TS_COMMAND" to terminalServiceCommand,
        "TS_COMMAND" to terminalServiceCommand
    )

    /**
     * operationName is written under both TS_OPERATION_NAME and TS_OPERATION_NAME_COMMAND, so
     * those two keys always hold the same value.
     */
    internal fun attributesOfMetricResult() = createMap(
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
        "TS_BEEP_DURATION" to beepDuration,
        "TS_BEEP_FREQUENCY" to beepFrequency
    )
}
