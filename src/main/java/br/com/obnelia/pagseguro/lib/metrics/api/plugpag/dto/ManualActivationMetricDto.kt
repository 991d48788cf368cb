/*
 * Turns one manual-activation record into metric events for two destinations. The New Relic path
 * sends a single event that merges every attribute group. The Firebase path sends the same groups
 * as separate events in a fixed order: start, one event per embedded step, result, user profile,
 * roll meter date, product initialization, then timing. Every group except the step attributes is
 * built through createMap, so each carries ID_ACTIVATION. All methods only read the constructor
 * values, so they can be called in any order and as often as needed.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.dto

import br.com.obnelia.pagseguro.lib.metrics.api.common.dto.BaseMetricDataDto
import br.com.obnelia.pagseguro.lib.metrics.event.MetricEvent
import br.com.obnelia.pagseguro.lib.metrics.type.MetricType

/**
 * Most fields are nullable, and a null value is still placed in the attribute maps as an entry
 * with a null value rather than being dropped.
 */
data class  ManualActivationMetricDto(
    override val idMetric: Long,
    val metricType: MetricType?,
    override val sendToNewRelic: Boolean,
    override val sendToFirebase: Boolean,
    val metricTime: Long?,
    val idActivation: String,
    val applicationCode: String?,
    val serialNumber: String?,
    val timeMetricStart: Long?,
    val dateTime: String?,
    val result: Int?,
    val errorCode: String?,
    val errorMessage: String?,
    val timeMetricResult: Long?,
    val userProfileSaved: Boolean?,
    val rollMeterDateSaved: Boolean?,
    val productInitializationSuccessfully: Boolean?,
    val ppsVersion: String?,
    val manualActivationTimeStartToResult: Long?,
    val embedStepMetrics: List<EmbedStepMetric>,
): BaseMetricDataDto() {

    /**
     * Builds a list of exactly one event. The embedded step metrics are not included here.
     */
    override fun generateNewRelicMetricEvents() = buildList {
        add(
            MetricEvent(
                eventName = EVENT_NAME_MANUAL_ACTIVATION,
                attributes = buildMap {
                    putAll(attributesOfStart())
                    // Both the start group and the result group use the key "Time", and putAll
                    // lets the later map win. So the merged event's Time is timeMetricResult,
                    // while timeMetricStart still appears under
                    // MANUAL_ACTIVATION_TIME_METRIC_START.
                    putAll(attributesOfMetricResult())
                    putAll(attributesOfMetricUserProfile())
                    putAll(attributesOfMetricRollMeterDate())
                    putAll(attributesOfMetricProductInitializationSuccessfully())
                    putAll(attributesOfManualActivationTime())
                })
        )

    }

    /**
     * Yields six fixed events plus one per step. With three steps the list holds nine events; with
     * no steps it holds six.
     */
    override fun generateFirebaseMetricEvents() = buildList {
        add(
            MetricEvent(
                eventName = EVENT_NAME_MANUAL_ACTIVATION_START,
                attributes = attributesOfStart()
            )
        )

        // Step events keep the order of embedStepMetrics and sit between the start event and the
        // result event.
        addAll(embedStepMetrics.map {
            MetricEvent(
                eventName = EVENT_NAME_MANUAL_ACTIVATION_STEP,
                attributes = it.attributes()
            )
        })

        add(
            MetricEvent(
                eventName = EVENT_NAME_MANUAL_ACTIVATION_RESULT,
                attributes = attributesOfMetricResult()
            )
        )

        add(
            MetricEvent(
                eventName = EVENT_NAME_MANUAL_ACTIVATION_USER_PROFILE,
                attributes = attributesOfMetricUserProfile()
            )
        )

        add(
            MetricEvent(
                eventName = EVENT_NAME_MANUAL_ACTIVATION_ROLL_METER_DATE,
                attributes = attributesOfMetricRollMeterDate()
            )
        )

        // This event name is used for the product-initialization success flag.
        add(
            MetricEvent(
                eventName = EVENT_NAME_MANUAL_ACTIVATION_POOLING_COUNTER,
                attributes = attributesOfMetricProductInitializationSuccessfully()
            )
        )

        add(
            MetricEvent(
                eventName = EVENT_NAME_MANUAL_ACTIVATION_TIME,
                attributes = attributesOfManualActivationTime()
            )
        )
    }

    /**
     * idStepMetric is held by each step but is not part of its attributes.
     */
    class EmbedStepMetric(
        private val idStepMetric: Long,
        private val idActivation: String,
        private val activationStep: String?,
        private val timeMetricStep: Long?
    ) {
        /**
         * Uses the step's own idActivation rather than the enclosing record's, and does not go
         * through createMap. The map holds exactly three keys.
         */
        fun attributes(): Map<String, Any?> {
            return mapOf(
                "ID_ACTIVATION" to idActivation,
                "MANUAL_ACTIVATION_STEP" to activationStep,
                "Time" to timeMetricStep
            )
        }
    }

    /**
     * The start group carries application code, serial number and start time, plus the
     * ID_ACTIVATION key that createMap adds.
     */
    internal fun attributesOfStart(): Map<String, Any?> {
        return createMap(
            "MANUAL_ACTIVATION_APPLICATION_CODE" to applicationCode,
            "MANUAL_ACTIVATION_TERMINAL_SERIAL_NUMBER" to serialNumber,
            "Time" to timeMetricStart
        )
    }

    internal fun attributesOfMetricResult(): Map<String, Any?> {
        return createMap(
            "Time" to timeMetricResult,
            "MANUAL_ACTIVATION_DATE_TIME" to dateTime,
            "MANUAL_ACTIVATION_ERROR_CODE" to errorCode,
            "MANUAL_ACTIVATION_ERROR_MESSAGE" to errorMessage,
            "MANUAL_ACTIVATION_PPS_VERSION" to ppsVersion,
            "MANUAL_ACTIVATION_RESULT" to result
        )
    }

    internal fun attributesOfMetricUserProfile(): Map<String, Any?> {
        return createMap(
            "MANUAL_ACTIVATION_USER_PROFILE_SAVED" to userProfileSaved
        )
    }

    internal fun attributesOfMetricRollMeterDate(): Map<String, Any?> {
        return createMap(
            "MANUAL_ACTIVATION_ROLL_METER_DATE_SAVED" to rollMeterDateSaved
        )
    }

    internal fun attributesOfMetricProductInitializationSuccessfully(): Map<String, Any?> {
        return createMap(
            "MANUAL_ACTIVATION_PRODUCT_INIT_SUCCESS" to productInitializationSuccessfully
        )
    }

    /**
     * Repeats the start and result times under distinct keys, so they survive in the merged New
     * Relic event where "Time" collides.
     */
    internal fun attributesOfManualActivationTime(): Map<String, Any?> {
        return createMap(
            "MANUAL_ACTIVATION_TIME_METRIC_START" to timeMetricStart,
            "MANUAL_ACTIVATION_TIME_METRIC_RESULT" to timeMetricResult,
            "MANUAL_ACTIVATION_TIME_START_TO_RESULT" to manualActivationTimeStartToResult
        )
    }

    /**
     * ID_ACTIVATION is put first and the given pairs after it, so a pair with that same key would
     * replace it. The resulting map keeps insertion order.
     */
    internal fun createMap(vararg pairs: Pair<String, Any?>): Map<String, Any?> = buildMap {
        put("ID_ACTIVATION", idActivation)
        putAll(pairs)
    }

    /**
     * The event names are the strings emitted as eventName. Changing one changes what the
     * receiving service records.
     */
    companion object {

        const val EVENT_NAME_MANUAL_ACTIVATION = "MANUAL_ACTIVATION_METRIC"

        const val EVENT_NAME_MANUAL_ACTIVATION_START = "MANUAL_ACTIVATION_START"
        const val EVENT_NAME_MANUAL_ACTIVATION_STEP = "MANUAL_ACTIVATION_STEP"
        const val EVENT_NAME_MANUAL_ACTIVATION_USER_PROFILE = "MANUAL_ACTIVATION_USER_PROFILE"
        const val EVENT_NAME_MANUAL_ACTIVATION_RESULT = "MANUAL_ACTIVATION_RESULT"
        const val EVENT_NAME_MANUAL_ACTIVATION_ROLL_METER_DATE = "MANUAL_ACTIVATION_ROLL_METER_DATE"
        const val EVENT_NAME_MANUAL_ACTIVATION_POOLING_COUNTER = "MANUAL_ACTIVATION_POOLING_COUNTER"
        const val EVENT_NAME_MANUAL_ACTIVATION_TIME = "MANUAL_ACTIVATION_RESULT_TIME"
    }
}
