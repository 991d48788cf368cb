/*
 * Turns one onboarding button metric into events for New Relic and Firebase. New Relic gets a
 * single event that merges the device and binding attributes with the button attributes, while
 * Firebase gets those two groups as separate events. Every attribute map is built through
 * createMap, so each one carries idButtonsCommand under ID_TRANSACTION.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.onboarding.dto.buttons

import br.com.obnelia.pagseguro.lib.metrics.api.common.dto.BaseMetricDataDto
import br.com.obnelia.pagseguro.lib.metrics.event.MetricEvent

data class OnboardingButtonsMetricDto(
    override val idMetric: Long,
    override val sendToNewRelic: Boolean,
    override val sendToFirebase: Boolean,
    val idButtonsCommand:String,
    val buttonName: String?,
    val buttonType: String?,
    val buttonTimeMetric : Long?,
    val timeBindedService: Long?,
    val appBindedName: String?,
    val serialNumberKey: String?,
    val deviceModelKey: String?,
    val plugPagServiceVersion: String?) : BaseMetricDataDto()
{
    override fun generateNewRelicMetricEvents() : List<MetricEvent> {
        return buildList {
            add(MetricEvent(EVENT_NAME_BUTTONS_COMMAND, buildMap<String, Any?> {
                putAll(attributesOfDefault())
                // Both maps hold ID_TRANSACTION with the same value, so merging them here loses
                // nothing, and the other keys do not overlap.
                putAll(attributesOfEvents())
            }))
        }
    }

    override fun generateFirebaseMetricEvents() : List<MetricEvent> {
        return buildList {
            // Both Firebase events carry the same ID_TRANSACTION value.
            add(MetricEvent(EVENT_NAME_BUTTONS_DEFAULT, attributesOfDefault()))
            add(MetricEvent(EVENT_NAME_BUTTONS_EVENT, attributesOfEvents()))
        }
    }

    fun attributesOfDefault() : Map<String, Any?>{
     return createMap(
                "AppBindedName" to appBindedName,
                "AppPlugPagServiceVersion"  to plugPagServiceVersion,
                "Time"  to timeBindedService,
                "OB_SERIAL_NUMBER" to serialNumberKey,
                "OB_DEVICE_MODEL" to deviceModelKey)
    }

    internal fun attributesOfEvents() : Map<String, Any?> {
       return createMap(
           "OB_BUTTONS_NAME" to buttonName,
           "OB_BUTTONS_TYPE" to buttonType,
           "OB_BUTTONS_TIME_METRIC" to buttonTimeMetric)
    }

    internal fun createMap(vararg pairs: Pair<String, Any?>): Map<String, Any?> {
        return buildMap {
            put("ID_TRANSACTION", idButtonsCommand)
            // Pairs go in after ID_TRANSACTION, so a pair with that key would replace it; null
            // values stay in the map as entries.
            putAll(pairs)
        }
    }
    companion object{
        const val EVENT_NAME_BUTTONS_COMMAND = "OB_BUTTONS_METRICS"

        const val EVENT_NAME_BUTTONS_DEFAULT = "OB_BUTTONS_DEFAULT"

        const val EVENT_NAME_BUTTONS_EVENT = "OB_BUTTONS_EVENT"
    }
}
