/*
 * Holds the metric values of one printer command run through the terminal service and turns them
 * into events for New Relic and Firebase. Three builders (default, start, result) each return an
 * attribute map, and createMap puts the printer command id under ID_TRANSACTION in every one of
 * them. New Relic gets a single event with the three maps merged, while Firebase gets three
 * separate events, one per map. The printer result fields are var, so they can be set after
 * construction, and each generate call reads their values at that moment.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.dto.printer

import br.com.obnelia.pagseguro.lib.metrics.api.common.dto.BaseMetricDataDto
import br.com.obnelia.pagseguro.lib.metrics.event.MetricEvent

/**
 * Null fields are not dropped: each builder still writes their key, with a null value.
 */
data class PrinterMetricDto(
    override val idMetric: Long,
    override val sendToNewRelic: Boolean,
    override val sendToFirebase: Boolean,
    val idPrinterCommand: String,
    //TS_OPERATION_SERVICE_NAME
    val operationServiceName: String?,
    //TS_COMMAND
    val terminalServiceCommand: String?,
    //TS_APP_TERMINAL_SERVICE_VERSION
    val appTerminalServiceVersion: String?,
    //TS_TIME_SERVICE_BINDED
    val timeBindedService: Long?,
    //AppBindedVersion
    val appBindedVersion: String?,
    //AppBindedName
    val appBindedName: String?,
    //AppWrapperVersion
    val appWrapperVersion: String?,
    //TS_TIME_METRIC_START
    val timeMetricStart: Long?,
    //TS_TIME_METRIC_RESULT
    val timeMetricResult: Long?,
    //TS_DURATION_COMMAND
    val durationCommand: Long?,
    //TS_OPERATION_NAME
    val operationName: String?,
    //TS_PRINTER_PATH
    val printerPath: String?,
    //TS_PRINTER_RESULT
    var printerResult: Int?,
    //TS_PRINTER_MESSAGE
    var printerMessage: String?,
    //TS_PRINTER_ERROR_CODE
    var printerErrorCode: String?,
    //TS_PRINTER_STEP
    var printerStep : Int?,
    //TS_FILE_SIZE
    var fileSize: Long?,
    //TS_METRIC_RESULT
    val terminalServiceResult: Int?,
    //TS_ERROR_CODE
    val errorCode: String?,
    //TS_MESSAGE
    val message: String?,
    //TS_HAS_ERROR_DELIVER
    val hasErrorDeliver: Boolean?,
    //TERMINAL_BUSY_SAFE_SERVICE
    val busySafeService: Boolean?
)  : BaseMetricDataDto() {

    override fun generateNewRelicMetricEvents(): List<MetricEvent> = buildList {

        // The maps are merged in the order default, start, result, and a later putAll overwrites
        // an equal key. The only key all three share is ID_TRANSACTION, with the same value in
        // each, so the merged map holds it once.
        val customFields = buildMap<String, Any?> {
            putAll(attributesOfDefault())
            putAll(attributesOfStart())
            putAll(attributesOfMetricResult())
        }

        add(
            MetricEvent(
                eventName = EVENT_NAME_PRINTER_COMMAND ,
                attributes = customFields
            )
        )
    }

    /**
     * The three events come out in the order default, start, result, and each carries
     * ID_TRANSACTION so they can be matched to the same command.
     */
    override fun generateFirebaseMetricEvents(): List<MetricEvent> = buildList {
        add(
            MetricEvent(
                eventName = EVENT_NAME_PRINTER_DEFAULT,
                attributes = attributesOfDefault()
            )
        )

        add(
            MetricEvent(
                eventName = EVENT_NAME_PRINTER_START,
                attributes = attributesOfStart()
            )
        )

        add(
            MetricEvent(
                eventName = EVENT_NAME_PRINTER_RESULT,
                attributes = attributesOfMetricResult()
            )
        )
    }

    fun attributesOfDefault(): Map<String, Any?> = createMap(
        "TS_TIME_SERVICE_BINDED" to timeBindedService,
        "TS_APP_TERMINAL_SERVICE_VERSION" to appTerminalServiceVersion,
        "AppBindedVersion" to appBindedVersion,
        "AppBindedName" to appBindedName,
        "AppWrapperVersion" to appWrapperVersion
    )

    // Every attribute map carries the printer command id as ID_TRANSACTION
    internal fun createMap(vararg pairs: Pair<String, Any?>): Map<String, Any?> = buildMap {
        // The id is put before the pairs, so a pair whose key is ID_TRANSACTION would replace it.
        // buildMap keeps insertion order, so the id is the first entry.
        put("ID_TRANSACTION", idPrinterCommand)
        putAll(pairs)
    }

    /**
     * Start attributes are the operation service name, the start time and the command.
     */
    internal fun attributesOfStart(): Map<String, Any?> = createMap(
        "TS_OPERATION_SERVICE_NAME" to operationServiceName,
        "TS_TIME_METRIC_START" to timeMetricStart,
        "TS_COMMAND" to terminalServiceCommand,
        "TS_COMMAND" to terminalServiceCommand
    )

    /**
     * operationName is written under two keys, TS_OPERATION_NAME and TS_OPERATION_NAME_COMMAND.
     * The printer result, message, error code, step and file size are vars, so their current
     * values are read each time this runs.
     */
    internal fun attributesOfMetricResult(): Map<String, Any?> = createMap(
        "TS_OPERATION_NAME" to operationName,
        "TS_TIME_METRIC_RESULT" to timeMetricResult,
        "TS_METRIC_RESULT" to terminalServiceResult,
        "TS_ERROR_CODE" to errorCode,
        "TS_MESSAGE" to message,
        "TS_HAS_ERROR_DELIVER" to hasErrorDeliver,
        "TERMINAL_BUSY_SAFE_SERVICE" to busySafeService,
        "TS_DURATION_COMMAND" to durationCommand,
        "TS_OPERATION_NAME_COMMAND" to operationName,
        "TS_PRINTER_PATH" to printerPath,
        "TS_PRINTER_RESULT" to printerResult,
        "TS_PRINTER_MESSAGE" to printerMessage,
        "TS_PRINTER_ERROR_CODE" to printerErrorCode,
        "TS_PRINTER_STEP" to printerStep,
        "TS_FILE_SIZE" to fileSize
    )

    /**
     * These names are the eventName values. The Firebase events use the DEFAULT, START and RESULT
     * names, and the single New Relic event uses PRINTER_COMMAND_METRICS.
     */
    companion object {
        const val EVENT_NAME_PRINTER_COMMAND = "PRINTER_COMMAND_METRICS"
        const val EVENT_NAME_PRINTER_DEFAULT = "PRINTER_DEFAULT"
        const val EVENT_NAME_PRINTER_START = "PRINTER_START"
        const val EVENT_NAME_PRINTER_RESULT = "PRINTER_RESULT"
    }
}
