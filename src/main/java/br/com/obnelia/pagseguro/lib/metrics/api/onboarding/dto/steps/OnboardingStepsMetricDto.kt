/*
 * Builds analytics events for one onboarding step from flat step, bound-service and device fields.
 * Two attribute maps come from createMap, which stamps each with the command id: a default map of
 * app and device details and an events map of step details. The New Relic path merges both maps
 * into one event, while the Firebase path sends them as two separate events. Every call builds new
 * maps from the constructor values, so the generators can be called in any order.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.onboarding.dto.steps

import br.com.obnelia.pagseguro.lib.metrics.api.common.dto.BaseMetricDataDto
import br.com.obnelia.pagseguro.lib.metrics.event.MetricEvent

data class OnboardingStepsMetricDto(
    override val idMetric: Long,
    override val sendToNewRelic: Boolean,
    override val sendToFirebase: Boolean,

    val idStepsCommand: String,
    val stepName: String?,
    val stepType: String?,
    val stepTimeMetric: Long?,

    val timeBindedService: Long?,
    val appBindedName: String?,

    val serialNumberKey: String?,
    val deviceModelKey: String?,
    val plugPagServiceVersion: String?
) : BaseMetricDataDto() {

    override fun generateNewRelicMetricEvents(): List<MetricEvent> = buildList {
        // The two maps share only ID_TRANSACTION, which holds the same value in both, so merging
        // overwrites nothing: six default keys plus four event keys give nine entries.
        val listOfAttributes: Map<String, Any?> = buildMap {
            putAll(attributesOfDefault())
            putAll(attributesOfEvents())
        }

        add(
            MetricEvent(
                EVENT_NAME_STEPS_COMMAND,
                listOfAttributes
            )
        )
    }

    /**
     * The default map comes first, then the step details; ID_TRANSACTION is the one key both
     * events carry.
     */
    override fun generateFirebaseMetricEvents(): List<MetricEvent> = buildList {
        add(
            MetricEvent(
                EVENT_NAME_STEPS_DEFAULT,
                attributesOfDefault()
            )
        )
        add(
            MetricEvent(
                EVENT_NAME_STEPS_EVENT,
                attributesOfEvents()
            )
        )
    }

    fun attributesOfDefault(): Map<String, Any?> =
        createMap(
            "AppBindedName" to appBindedName,
            "AppPlugPagServiceVersion" to plugPagServiceVersion,
            "Time" to timeBindedService,

            "OB_SERIAL_NUMBER" to serialNumberKey,
            "OB_DEVICE_MODEL" to deviceModelKey
        )

    internal fun attributesOfEvents(): Map<String, Any?> =
        createMap(
            "OB_STEPS_NAME" to stepName,
            "OB_STEPS_TYPE" to stepType,
            "OB_STEPS_TIME_METRIC" to stepTimeMetric,
        )

    // Every attribute map carries the command id under ID_TRANSACTION
    internal fun createMap(vararg pairs: Pair<String, Any?>): Map<String, Any?> =
        buildMap<String, Any?> {
            put("ID_TRANSACTION", idStepsCommand)
            // The pairs are added after the id, so a pair keyed ID_TRANSACTION would replace it;
            // null values stay in the map as entries.
            putAll(pairs)
        }

    companion object {
        const val EVENT_NAME_STEPS_COMMAND = "OB_STEPS_METRICS"
        const val EVENT_NAME_STEPS_EVENT = "OB_STEPS_EVENT"
        const val EVENT_NAME_STEPS_DEFAULT = "OB_STEPS_DEFAULT"
    }
}
