/*
 * Builds a New Relic CustomEvent from an Android Bundle by turning the bundle into a set of
 * AnalyticsAttribute values before the superclass constructor runs. The conversion sits in the
 * companion object so the constructor's delegation call can use it.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.tool.newrelic.analytics

import android.os.Bundle
import br.com.obnelia.pagseguro.lib.log.SmartLog
import com.newrelic.agent.android.analytics.AnalyticsAttribute
import com.newrelic.agent.android.analytics.CustomEvent
import java.util.HashSet

internal class NewRelicEvent(
    eventName: String,
    eventType: String,
    attributes: Bundle
) : CustomEvent(eventName, eventType, createAnalyticsAttributes(
    attributes
)) {

    companion object {

        /**
         * Walks every bundle key and keeps values of the listed types only. Numbers and chars are
         * stored as their string form, so an Int 5 becomes "5", while strings and booleans keep
         * their own attribute kind. An empty bundle gives an empty set.
         */
        internal fun createAnalyticsAttributes(eventAttributes: Bundle): Set<AnalyticsAttribute> {
            val attributesSet: MutableSet<AnalyticsAttribute> = HashSet()

            for (key in eventAttributes.keySet()) {
                val value = eventAttributes[key]

                // Values are matched on their boxed runtime type, so Float, Short, Byte, arrays,
                // nested bundles and null values all fall to the else branch and are left out.
                when (value) {
                    is Double -> attributesSet.add(
                        AnalyticsAttribute(
                            key,
                            eventAttributes.getDouble(key).toString()
                        )
                    )

                    is Long -> attributesSet.add(
                        AnalyticsAttribute(
                            key,
                            eventAttributes.getLong(key).toString()
                        )
                    )

                    is Int -> attributesSet.add(
                        AnalyticsAttribute(
                            key,
                            eventAttributes.getInt(key).toString()
                        )
                    )

                    is Char -> attributesSet.add(
                        AnalyticsAttribute(
                            key,
                            eventAttributes.getChar(key).toString()
                        )
                    )

                    is String -> attributesSet.add(
                        AnalyticsAttribute(
                            key,
                            eventAttributes.getString(key)
                        )
                    )

                    is Boolean -> attributesSet.add(
                        AnalyticsAttribute(
                            key,
                            eventAttributes.getBoolean(key)
                        )
                    )

                    else -> {
                        // An unsupported value is only logged, so the event is still built from
                        // the remaining attributes.
                        var message =
                            String.format("NewRelic attribute with value type unknown: Key: %s | Value: %s", key, eventAttributes.get(key)?.toString())
                        SmartLog.log(message)
                    }
                }
            }
            return attributesSet
        }
    }
}
