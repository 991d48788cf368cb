package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.dto.led

import br.com.obnelia.pagseguro.lib.metrics.api.common.dto.BaseMetricDataDto
import br.com.obnelia.pagseguro.lib.metrics.event.MetricEvent

/**
 * Defines the base request of led metrics event format to be sent to monitoring tools APIs.
 *
 * @property idMetric is the identifier of the metric
 * @property sendToNewRelic [true/false] to send or not
 * @property sendToFirebase [true/false] to send or not
 *
 * @property idLedCommand is the identifier of all metrics for one Led command
 * @property operationServiceName is the operationName of the metric
 * @property terminalServiceCommand is the name of the terminal service command
 * @property appTerminalServiceVersion is terminal service application version
 * @property timeBindedService is the time spent to connect to the service
 * @property appBindedVersion is the version of the binding service
 * @property appBindedName is the name of the application binding service
 * @property appWrapperVersion is the version of the application wrapper
 * @property timeMetricStart is the time in which the command started execution
 * @property timeMetricResult is the time when execution is complete
 * @property durationCommand is the duration of the command execution
 * @property operationName is the operationName of the metric
 * @property timeout is the timeout of the terminal service led command
 * @property led is the terminal led
 * @property terminalServiceResult is the result return of the terminal service
 * @property errorCode is the application error code if there is one
 * @property message is the application message if there is one
 * @property hasErrorDeliver tells whether there was an error delivering the response
 * @property busySafeService tells whether the Safe Service was busy
 */
data class LedMetricDto(

    override val idMetric: Long,
    override val sendToNewRelic: Boolean,
    override val sendToFirebase: Boolean,

    val idLedCommand: String,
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
    val led: String?,
    val terminalServiceResult: Int?,
    val errorCode: String?,
    val message: String?,
    val hasErrorDeliver: Boolean?,
    val busySafeService: Boolean?

): BaseMetricDataDto() {


    companion object {

        const val EVENT_NAME_LED_COMMAND = "LED_METRICS"
        const val EVENT_NAME_LED_DEFAULT = "LED_DEFAULT"
        const val EVENT_NAME_LED_START = "LED_START"
        const val EVENT_NAME_LED_RESULT = "LED_RESULT"

    }

    override fun generateNewRelicMetricEvents(): List<MetricEvent> {

        // This always yields a single event.
        val newRelicMetricEvents = buildList {

            // The three groups are merged into one New Relic event. ID_TRANSACTION appears in all
            // three with the same value, so the overwrite on merge changes nothing. Any other key
            // repeated across groups would keep the value from the later group.
            val attributes = buildMap<String, Any?> {
                putAll(attributesOfDefault())
                putAll(attributesOfStart())
                putAll(attributesOfMetricResult())
            }

            add(
                MetricEvent(EVENT_NAME_LED_COMMAND, attributes)
            )
        }

        return newRelicMetricEvents
    }

    override fun generateFirebaseMetricEvents(): List<MetricEvent> {

        // Firebase gets exactly three events in a fixed order, default, start and result, each
        // carrying only its own group plus ID_TRANSACTION.
        val firebaseMetricEvents = buildList {
            add(MetricEvent(EVENT_NAME_LED_DEFAULT, attributesOfDefault()))
            add(MetricEvent(EVENT_NAME_LED_START, attributesOfStart()))
            add(MetricEvent(EVENT_NAME_LED_RESULT, attributesOfMetricResult()))
        }

        return firebaseMetricEvents
    }

    fun attributesOfDefault(): Map<String, Any?> {
        return createMap(
            "TS_TIME_SERVICE_BINDED" to this.timeBindedService,
            "TS_APP_TERMINAL_SERVICE_VERSION" to this.appTerminalServiceVersion,
            "AppBindedVersion" to this.appBindedVersion,
            "AppBindedName" to this.appBindedName,
            "AppWrapperVersion" to this.appWrapperVersion
        )
    }

    internal fun attributesOfStart(): Map<String, Any?> {
        return createMap(
            "TS_OPERATION_SERVICE_NAME" to this.operationServiceName,
            "TS_TIME_METRIC_START" to this.timeMetricStart,
            "TS_COMMAND" to this.terminalServiceCommand
        )
    }

    internal fun attributesOfMetricResult(): Map<String, Any?> {
        // operationName is sent under two keys, TS_OPERATION_NAME and TS_OPERATION_NAME_COMMAND.
        return createMap(
            "TS_OPERATION_NAME" to this.operationName,
            "TS_TIME_METRIC_RESULT" to this.timeMetricResult,
            "TS_METRIC_RESULT" to this.terminalServiceResult,
            "TS_ERROR_CODE" to this.errorCode,
            "TS_MESSAGE" to this.message,
            "TS_HAS_ERROR_DELIVER" to this.hasErrorDeliver,
            "TERMINAL_BUSY_SAFE_SERVICE" to this.busySafeService,
            "TS_DURATION_COMMAND" to this.durationCommand,
            "TS_OPERATION_NAME_COMMAND" to this.operationName,
            "TS_TIMEOUT" to this.timeout,
            "TS_LED" to this.led
        )
    }

    /**
     * Null values are kept in the map rather than dropped, so every key is always present.
     */
    internal fun createMap(vararg pairs: Pair<String, Any?>): Map<String, Any?> {

        val mapToAdd = buildMap<String, Any?> {
            // Every attribute map starts with ID_TRANSACTION set to idLedCommand, so the three
            // separate Firebase events of one LED command share a key and can be joined. It is put
            // before the pairs, so a pair using that same key would replace it.
            this["ID_TRANSACTION"] = this@LedMetricDto.idLedCommand
            putAll(pairs)
        }

        return mapToAdd
    }

}
