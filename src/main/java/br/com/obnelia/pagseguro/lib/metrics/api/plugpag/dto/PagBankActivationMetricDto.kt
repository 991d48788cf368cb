/*
 * Turns one PagBank activation record into metric events for two sinks. For New Relic, all
 * attribute groups are merged into a single event. For Firebase, each group becomes its own event,
 * and each embedded step adds one more, in a fixed order. Every group builder goes through
 * createMap, which adds ID_ACTIVATION so that each event can be tied back to its activation.
 * Nothing here is mutable, and each call builds new maps from the constructor values.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.dto

import br.com.obnelia.pagseguro.lib.metrics.api.common.dto.BaseMetricDataDto
import br.com.obnelia.pagseguro.lib.metrics.event.MetricEvent
import br.com.obnelia.pagseguro.lib.metrics.type.MetricType

data class PagBankActivationMetricDto(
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
    val poolingCounter: Int?,
    val ppsVersion: String?,
    val pagBankActivationTimeStartToResult: Long?,
    val embedStepMetrics: List<EmbedStepMetric>
) : BaseMetricDataDto() {

    override fun generateNewRelicMetricEvents(): List<MetricEvent> {
        return buildList {
            add(
                MetricEvent(
                    EVENT_NAME_PAGBANK_ACTIVATION,
                    buildMap<String, Any?> {
                        // Later putAll calls overwrite keys that are already present. "Time" is
                        // set from timeMetricStart here and then replaced by timeMetricResult on
                        // the next line. For example, start 1000 and result 2500 leave Time=2500.
                        // The start value then survives only as
                        // PAGBANK_ACTIVATION_TIME_METRIC_START, added by the last group.
                        putAll(attributesOfStart())
                        putAll(attributesOfMetricResult())
                        putAll(attributesOfMetricUserProfile())
                        putAll(attributesOfMetricRollMeterDate())
                        putAll(attributesOfMetricPoolingCounter())
                        putAll(attributesOfPagBankActivationTime())
                    }
                )
            )
        }
    }

    /**
     * Produces 6 + embedStepMetrics.size events, in this order: start, steps, result, user
     * profile, roll meter date, pooling counter, time. With 3 steps that is 9 events.
     */
    override fun generateFirebaseMetricEvents(): List<MetricEvent> {
        return buildList {
            add(
                MetricEvent(
                    EVENT_NAME_PAGBANK_ACTIVATION_START,
                    attributesOfStart()
                )
            )

            // An empty step list adds no events. Step events keep the list's order.
            addAll(
                embedStepMetrics.map { embedStepMetric ->
                    MetricEvent(
                        EVENT_NAME_PAGBANK_ACTIVATION_STEP,
                        embedStepMetric.attributes()
                    )
                }
            )

            add(
                MetricEvent(
                    EVENT_NAME_PAGBANK_ACTIVATION_RESULT,
                    attributesOfMetricResult()
                )
            )

            add(
                MetricEvent(
                    EVENT_NAME_PAGBANK_ACTIVATION_USER_PROFILE,
                    attributesOfMetricUserProfile()
                )
            )

            add(
                MetricEvent(
                    EVENT_NAME_PAGBANK_ACTIVATION_ROLL_METER_DATE,
                    attributesOfMetricRollMeterDate()
                )
            )

            add(
                MetricEvent(
                    EVENT_NAME_PAGBANK_ACTIVATION_POOLING_COUNTER,
                    attributesOfMetricPoolingCounter()
                )
            )

            add(
                MetricEvent(
                    EVENT_NAME_PAGBANK_ACTIVATION_TIME,
                    attributesOfPagBankActivationTime()
                )
            )
        }
    }

    /**
     * Here "Time" is the start timestamp, while the result group reuses the same key for the
     * result timestamp.
     */
    internal fun attributesOfStart(): Map<String, Any?> {
        return createMap(
            Pair("PAGBANK_ACTIVATION_APPLICATION_CODE", applicationCode),
            Pair("PAGBANK_ACT_TERMINAL_SERIAL_NUMBER", serialNumber),
            Pair("Time", timeMetricStart)
        )
    }

    internal fun attributesOfMetricResult(): Map<String, Any?> {
        return createMap(
            Pair("Time", timeMetricResult),
            Pair("PAGBANK_ACTIVATION_DATE_TIME", dateTime),
            Pair("PAGBANK_ACTIVATION_ERROR_CODE", errorCode),
            Pair("PAGBANK_ACTIVATION_ERROR_MESSAGE", errorMessage),
            Pair("PAGBANK_ACTIVATION_PPS_VERSION", ppsVersion),
            Pair("PAGBANK_ACTIVATION_RESULT", result)
        )
    }

    internal fun attributesOfMetricUserProfile(): Map<String, Any?> {
        return createMap(
            Pair("PAGBANK_ACTIVATION_USER_PROFILE_SAVED", userProfileSaved)
        )
    }

    internal fun attributesOfMetricRollMeterDate(): Map<String, Any?> {
        return createMap(
            Pair("PAGBANK_ACT_ROLL_METER_DATE_SAVED", rollMeterDateSaved)
        )
    }

    internal fun attributesOfMetricPoolingCounter(): Map<String, Any?> {
        return createMap(
            Pair("PAGBANK_ACT_POLLING_COUNTER", poolingCounter)
        )
    }

    /**
     * The start-to-result duration is passed in by the caller and not computed from the two
     * timestamps.
     */
    internal fun attributesOfPagBankActivationTime(): Map<String, Any?> {
        return createMap(
            Pair("PAGBANK_ACTIVATION_TIME_METRIC_START", timeMetricStart),
            Pair("PAGBANK_ACTIVATION_TIME_METRIC_RESULT", timeMetricResult),
            Pair("PAGBANK_ACTIVATION_TIME_START_TO_RESULT", pagBankActivationTimeStartToResult)
        )
    }

    /**
     * ID_ACTIVATION goes in before the pairs, so a pair using that key would replace it. Null
     * values are kept as entries with null rather than dropped, and the map keeps insertion order.
     */
    internal fun createMap(vararg pairs: Pair<String, Any?>): Map<String, Any?> {
        return buildMap {
            put("ID_ACTIVATION", idActivation)
            putAll(pairs)
        }
    }

    /**
     * Each step carries its own idActivation, and nothing checks it against the enclosing record's
     * id.
     */
    class EmbedStepMetric(
        private val idStepMetric: Long,
        private val idActivation: String,
        private val activationStep: String?,
        private val timeMetricStep: Long?
    ) {

        /**
         * Builds its map directly rather than through createMap, so ID_ACTIVATION comes from the
         * step's field.
         */
        fun attributes(): Map<String, Any?> {
            return mapOf(
                Pair("ID_ACTIVATION", idActivation),
                Pair("PAGBANK_ACTIVATION_STEP", activationStep),
                Pair("Time", timeMetricStep)
            )
        }

    }

    /**
     * The sinks see the string values, not the constant names. For example,
     * EVENT_NAME_PAGBANK_ACTIVATION_TIME is sent as "PAGBANK_ACTIVATION_RESULT_TIME".
     */
    companion object {
        const val EVENT_NAME_PAGBANK_ACTIVATION = "PAGBANK_ACTIVATION_METRIC"
        const val EVENT_NAME_PAGBANK_ACTIVATION_START = "PAGBANK_ACTIVATION_START"
        const val EVENT_NAME_PAGBANK_ACTIVATION_STEP = "PAGBANK_ACTIVATION_STEP"
        const val EVENT_NAME_PAGBANK_ACTIVATION_RESULT = "PAGBANK_ACTIVATION_RESULT"
        const val EVENT_NAME_PAGBANK_ACTIVATION_USER_PROFILE = "PAGBANK_ACTIVATION_USER_PROFILE"
        const val EVENT_NAME_PAGBANK_ACTIVATION_ROLL_METER_DATE = "PAGBANK_ACTIVATION_ROLL_METER_DATE"
        const val EVENT_NAME_PAGBANK_ACTIVATION_POOLING_COUNTER = "PAGBANK_ACTIVATION_POOLING_COUNTER"
        const val EVENT_NAME_PAGBANK_ACTIVATION_TIME = "PAGBANK_ACTIVATION_RESULT_TIME"
    }

}
