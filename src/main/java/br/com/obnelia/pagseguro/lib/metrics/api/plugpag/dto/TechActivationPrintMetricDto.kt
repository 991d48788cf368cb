/*
 * Turns one tech activation print metric record into analytics events for New Relic and Firebase.
 * The fields are grouped into start, result and timing attribute maps, and createMap puts the
 * print id into each of them. New Relic gets the three groups merged into a single event. Firebase
 * gets one event per group, each under its own name.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.dto

import br.com.obnelia.pagseguro.lib.metrics.api.common.dto.BaseMetricDataDto
import br.com.obnelia.pagseguro.lib.metrics.event.MetricEvent
import br.com.obnelia.pagseguro.lib.metrics.type.MetricType

data class TechActivationPrintMetricDto(

    override val idMetric: Long,

    val metricType: MetricType?,

    override val sendToNewRelic: Boolean,

    override val sendToFirebase: Boolean,

    val metricTime: Long?,

    val idTechActivationPrint: String,

    val serviceOrderNumber: String?,

    val ppsVersion: String?,

    val serialNumber: String?,

    val timeMetricStart: Long?,

    val result: Int?,

    val message: String?,

    val errorCode: String?,

    val step: Int?,

    val timeMetricResult: Long?,

    val techActivationPrintTimeStartToResult: Long?

) : BaseMetricDataDto() {

    override fun generateNewRelicMetricEvents(): List<MetricEvent> {
        val events = mutableListOf<MetricEvent>()

        // The groups share only the ID_TECH_ACTIVATION_PRINT key, and it has the same value in
        // each, so merging loses nothing. The 5 + 6 + 4 entries become 13 keys, with the id
        // counted once.
        val attributesNewRelic = mutableMapOf<String, Any?>().apply {
            putAll(attributesOfStart())
            putAll(attributesOfMetricResult())
            putAll(attributesOfTechActivationTime())
        }.toMap()

        events.add(MetricEvent(EVENT_NAME_TECH_ACTIVATION_PRINT, attributesNewRelic))

        return events
    }

    override fun generateFirebaseMetricEvents(): List<MetricEvent> {
        val events = mutableListOf<MetricEvent>()

        // Emits three events in start, result, time order. Null fields stay as null-valued entries
        // rather than being dropped.
        attributesOfStart().also {
            events.add(MetricEvent(EVENT_NAME_TECH_ACTIVATION_PRINT_START, it))
        }

        attributesOfMetricResult().also {
            events.add(MetricEvent(EVENT_NAME_TECH_ACTIVATION_PRINT_RESULT, it))
        }

        attributesOfTechActivationTime().also {
            events.add(MetricEvent(EVENT_NAME_TECH_ACTIVATION_PRINT_TIME, it))
        }

        return events
    }

    internal fun attributesOfStart(): Map<String, Any?> = createMap(
        "TECH_ACTIVATION_PRINT_SO_NUMBER" to serviceOrderNumber,
        "TECH_ACTIVATION_PRINT_PPS_VERSION" to ppsVersion,
        "TECH_ACTIVATION_PRINT_SERIAL_NUMBER" to serialNumber,
        "TECH_ACTIVATION_PRINT_START_TIME" to timeMetricStart
    )

    internal fun attributesOfMetricResult(): Map<String, Any?> = createMap(
        "TECH_ACTIVATION_PRINT_RESULT" to result,
        "TECH_ACTIVATION_PRINT_MESSAGE" to message,
        "TECH_ACTIVATION_PRINT_ERROR_CODE" to errorCode,
        "TECH_ACTIVATION_PRINT_STEP" to step,
        "TECH_ACTIVATION_PRINT_RESULT_TIME" to timeMetricResult
    )

    /**
     * Repeats timeMetricStart and timeMetricResult under TECH_ACTIVATION_TIME_* keys, so the
     * merged New Relic map holds each of those times twice under different names.
     */
    internal fun attributesOfTechActivationTime(): Map<String, Any?> = createMap(
        "TECH_ACTIVATION_TIME_METRIC_START" to timeMetricStart,
        "TECH_ACTIVATION_TIME_METRIC_RESULT" to timeMetricResult,
        "TECH_ACTIVATION_TIME_START_TO_RESULT" to techActivationPrintTimeStartToResult
    )

    // Every attribute map carries the tech activation print id.
    internal fun createMap(vararg pairs: Pair<String, Any?>): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        map["ID_TECH_ACTIVATION_PRINT"] = idTechActivationPrint
        // The pairs go in after the id, so a pair keyed ID_TECH_ACTIVATION_PRINT would replace it,
        // and among duplicate keys the last pair wins.
        map.putAll(pairs)
        return map.toMap()
    }

    companion object {

        const val EVENT_NAME_TECH_ACTIVATION_PRINT =  "TECH_ACTIVATION_PRINT_METRIC"
        const val EVENT_NAME_TECH_ACTIVATION_PRINT_START =  "TECH_ACTIVATION_PRINT_START"
        const val EVENT_NAME_TECH_ACTIVATION_PRINT_RESULT =  "TECH_ACTIVATION_PRINT_RESULT"
        const val EVENT_NAME_TECH_ACTIVATION_PRINT_TIME =  "TECH_ACTIVATION_PRINT_TIME"
    }
}
