/*
 * Turns a Bundle of metric attributes into a New Relic custom event. Each value is sorted by its
 * runtime type. Doubles, longs and ints are stored as their string form, chars and strings as
 * text, and booleans as booleans. Any other type is logged and dropped. The resulting set is
 * passed to the CustomEvent constructor together with the event name and type.
 */
package br.com.obnelia.pagseguro.lib.metrics.tool.newrelic.analytics

import android.os.Bundle
import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.lib.metrics.extensions.getValueCharToString
import br.com.obnelia.pagseguro.lib.metrics.extensions.getValueDouble
import br.com.obnelia.pagseguro.lib.metrics.extensions.getValueInt
import br.com.obnelia.pagseguro.lib.metrics.extensions.getValueLong
import com.newrelic.agent.android.analytics.AnalyticsAttribute
import com.newrelic.agent.android.analytics.CustomEvent

internal class NewRelicEvent(eventName: String, eventType: String, attributes: Bundle) :
    CustomEvent(eventName, eventType, createAnalyticsAttributes(attributes)) {

    companion object {
        internal fun createAnalyticsAttributes(eventAttributes: Bundle): Set<AnalyticsAttribute> {
            val filteredAttributes: MutableSet<AnalyticsAttribute> = HashSet()
            // Bundle keys are unique, so each key yields at most one attribute, and an empty
            // Bundle gives an empty set.
            eventAttributes.keySet().forEach { key ->
                when (eventAttributes[key]) {
                    is Double -> {
                        val doubleValue = eventAttributes.getValueDouble(key)
                        // Numeric branches pass the value on as the string produced by toString,
                        // so New Relic receives these attributes as text rather than numbers.
                        filteredAttributes.add(AnalyticsAttribute(key, doubleValue.toString()))
                    }
                    is Long -> {
                        val longValue = eventAttributes.getValueLong(key)
                        filteredAttributes.add(AnalyticsAttribute(key, longValue.toString()))
                    }
                    is Int -> {
                        val intValue = eventAttributes.getValueInt(key)
                        filteredAttributes.add(AnalyticsAttribute(key, intValue.toString()))
                    }
                    is Char -> {
                        val charValue = eventAttributes.getValueCharToString(key)
                        filteredAttributes.add(AnalyticsAttribute(key, charValue))
                    }
                    is String -> {
                        val stringValue = eventAttributes.getString(key)
                        filteredAttributes.add(AnalyticsAttribute(key, stringValue))
                    }
                    is Boolean -> {
                        val booleanValue = eventAttributes.getBoolean(key)
                        // Booleans go through the Boolean form of AnalyticsAttribute instead of a
                        // string.
                        filteredAttributes.add(AnalyticsAttribute(key, booleanValue))
                    }
                    else -> {
                        val value = eventAttributes[key]
                        val log =
                            String.format(
                                "NewRelic attribute with value type unknown: Key: %s | Value: %s",
                                key,
                                value?.toString()
                            )
                        SmartLog.log(log)
                    }
                }
            }
            // Being a HashSet, the result has no defined order.
            return filteredAttributes
        }
    }
}
