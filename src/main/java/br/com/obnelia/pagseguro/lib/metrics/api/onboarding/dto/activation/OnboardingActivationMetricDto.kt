/*
 * Turns one stored activation row into analytics events built from three attribute groups: the
 * default app and device data, the activation request, and its outcome. New Relic gets a single
 * event merging the groups, and Firebase gets one event per group. createMap puts ID_TRANSACTION
 * ahead of each group's pairs.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.onboarding.dto.activation

import br.com.obnelia.pagseguro.lib.metrics.api.common.dto.BaseMetricDataDto
import br.com.obnelia.pagseguro.lib.metrics.event.MetricEvent

/** One onboarding activation: its start and its result, sent like the other onboarding metrics. */
data class OnboardingActivationMetricDto(
    override val idMetric: Long,
    override val sendToNewRelic: Boolean,
    override val sendToFirebase: Boolean,
    val idActivationCommand: String,
    val activationCode: String?,
    val activationName: String?,
    val activationType: String?,
    val timeBindedService: Long?,
    val appBindedName: String?,
    val serialNumberKey: String?,
    val deviceModelKey: String?,
    val plugPagServiceVersion: String?,
    val statusResult: String?,
    val errorCode: String?,
    val errorMessage: String?
) : BaseMetricDataDto() {

    /**
     * Map + Map keeps the right-hand value on a clash; only ID_TRANSACTION repeats, with the same
     * value each time, so the merged map holds 1 + 5 + 3 + 3 = 12 entries.
     */
    override fun generateNewRelicMetricEvents(): List<MetricEvent> = listOf(
        MetricEvent(EVENT_NAME_ACTIVATION_COMMAND, attributesOfDefault() + attributesOfStart() + attributesOfResult())
    )

    /**
     * Three events whose maps hold 6, 4 and 4 entries, each counting ID_TRANSACTION.
     */
    override fun generateFirebaseMetricEvents(): List<MetricEvent> = listOf(
        MetricEvent(EVENT_NAME_ACTIVATION_DEFAULT, attributesOfDefault()),
        MetricEvent(EVENT_NAME_ACTIVATION_START, attributesOfStart()),
        MetricEvent(EVENT_NAME_ACTIVATION_RESULT, attributesOfResult())
    )

    /**
     * Null fields stay in the map as null values instead of being dropped.
     */
    internal fun attributesOfDefault(): Map<String, Any?> = createMap(
        "AppBindedName" to appBindedName,
        "AppPlugPagServiceVersion" to plugPagServiceVersion,
        "Time" to timeBindedService,
        "OB_SERIAL_NUMBER" to serialNumberKey,
        "OB_DEVICE_MODEL" to deviceModelKey
    )

    internal fun attributesOfStart(): Map<String, Any?> = createMap(
        "OB_ACTIVATION_CODE" to activationCode,
        "OB_ACTIVATION_NAME" to activationName,
        "OB_ACTIVATION_TYPE" to activationType
    )

    internal fun attributesOfResult(): Map<String, Any?> = createMap(
        "OB_ACTIVATION_STATUS_RESULT" to statusResult,
        "OB_ACTIVATION_ERROR_CODE" to errorCode,
        "OB_ACTIVATION_ERROR_MESSAGE" to errorMessage
    )

    // Every map carries ID_TRANSACTION, so the Firebase events can be matched to each other.
    internal fun createMap(vararg pairs: Pair<String, Any?>): Map<String, Any?> =
        mapOf<String, Any?>("ID_TRANSACTION" to idActivationCommand) + pairs

    /**
     * EVENT_NAME_ACTIVATION_COMMAND names the New Relic event; the other three name the Firebase
     * events for the default, start and result groups.
     */
    companion object {
        const val EVENT_NAME_ACTIVATION_COMMAND = "OB_ACTIVATION_METRICS"
        const val EVENT_NAME_ACTIVATION_DEFAULT = "OB_ACTIVATION_DEFAULT"
        const val EVENT_NAME_ACTIVATION_START = "OB_ACTIVATION_START"
        const val EVENT_NAME_ACTIVATION_RESULT = "OB_ACTIVATION_RESULT"
    }
}
