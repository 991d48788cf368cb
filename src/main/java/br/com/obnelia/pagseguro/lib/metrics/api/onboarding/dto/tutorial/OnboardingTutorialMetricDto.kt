/*
 * Builds analytics events for one onboarding tutorial run from a permission flag plus
 * bound-service and device fields. createMap stamps the command id on a default map of app and
 * device details and on a permissions map. New Relic gets one event with both maps merged, while
 * Firebase gets two events, one for each map. No state changes between calls, so the two
 * generators can be called in any order.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.onboarding.dto.tutorial

import br.com.obnelia.pagseguro.lib.metrics.api.common.dto.BaseMetricDataDto
import br.com.obnelia.pagseguro.lib.metrics.event.MetricEvent

data class OnboardingTutorialMetricDto(
    override val idMetric: Long,
    override val sendToNewRelic: Boolean,
    override val sendToFirebase: Boolean,

    val idTutorialCommand: String,

    val allPermissionGranted: Boolean?,

    val timeBindedService: Long?,
    val appBindedName: String?,

    val serialNumberKey: String?,
    val deviceModelKey: String?,
    val plugPagServiceVersion: String?
) : BaseMetricDataDto() {

    override fun generateNewRelicMetricEvents(): List<MetricEvent> = buildList {
        // The maps overlap only in ID_TRANSACTION, which has the same value in both, so the merged
        // map has seven entries: six default plus the permission flag.
        val listOfAttributes: Map<String, Any?> = buildMap {
            putAll(attributesOfDefault())
            putAll(attributesOfPermissions())
        }

        add(
            MetricEvent(
                EVENT_NAME_TUTORIAL_COMMAND,
                listOfAttributes
            )
        )
    }

    override fun generateFirebaseMetricEvents(): List<MetricEvent> = buildList {
        add(
            MetricEvent(
                EVENT_NAME_TUTORIAL_DEFAULT,
                attributesOfDefault()
            )
        )
        // This second event carries only ID_TRANSACTION and the permission flag.
        add(
            MetricEvent(
                EVENT_NAME_TUTORIAL_PERMISSIONS,
                attributesOfPermissions()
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

    /**
     * A null flag is stored as a null value under the key, so the key is present even when the
     * flag is unset.
     */
    internal fun attributesOfPermissions(): Map<String, Any?> =
        createMap(
            "OB_TUTORIAL_PERMISSIONS_GRANTED" to allPermissionGranted
        )

    // Every attribute map carries the command id under ID_TRANSACTION
    internal fun createMap(vararg pairs: Pair<String, Any?>): Map<String, Any?> =
        buildMap<String, Any?> {
            put("ID_TRANSACTION", idTutorialCommand)
            // The pairs follow the id, so a pair named ID_TRANSACTION would overwrite it.
            putAll(pairs)
        }

    companion object {
        const val EVENT_NAME_TUTORIAL_COMMAND = "OB_TUTORIAL_METRICS"
        const val EVENT_NAME_TUTORIAL_PERMISSIONS = "OB_TUTORIAL_PERMISSIONS"
        const val EVENT_NAME_TUTORIAL_DEFAULT = "OB_TUTORIAL_DEFAULT"
    }
}
