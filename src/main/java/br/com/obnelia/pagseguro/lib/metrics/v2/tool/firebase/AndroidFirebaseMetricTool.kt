/*
 * Sends metric events to Firebase Analytics. The Context comes from the global injection scope,
 * and the FirebaseAnalytics instance built from it is created on first use. An event with more
 * than 25 attributes is split into numbered parts, each logged as its own event. Otherwise it is
 * logged whole. Before every logEvent, the user id is set to DeviceInformation.serialNumber.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.tool.firebase

import android.content.Context
import androidx.annotation.VisibleForTesting
import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.v2.extension.splitAttributesBySize
import br.com.obnelia.pagseguro.lib.metrics.v2.extension.toBundle
import br.com.obnelia.pagseguro.lib.metrics.v2.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.v2.model.MetricEvent
import br.com.obnelia.pagseguro.lib.metrics.v2.tool.IMetricTool
import br.com.obnelia.pagseguro.lib.model.DeviceInformation
import com.google.firebase.analytics.FirebaseAnalytics
import kotlin.reflect.typeOf

internal class AndroidFirebaseMetricTool : IMetricTool {

    // Resolved from the global injection scope on first use.
    private val context by lazy {
        GlobalScope.getInstance(
            object : FullInjectType<Context>(typeOf<Context>()) {}.type
        ) as Context
    }

    @VisibleForTesting
    internal val analytics by lazy {
        FirebaseAnalytics.getInstance(context)
    }

    override val toolName: String = "Firebase"

    override fun sendMetricEvent(metricEvent: MetricEvent): Boolean {
        // The check is strictly greater than, so 25 attributes go out as one event and 26 take the
        // split path.
        val isFirebaseLimitExceeded = metricEvent.attributes.size > MAX_LENGTH_FIREBASE_BUNDLE

        if (isFirebaseLimitExceeded) {
            Logger.log("The metric exceeds the firebase limit ->" +
                    "${metricEvent.eventName} and will be split into multiple parts (v2)")

            splitAndLogMetrics(metricEvent)
        } else {
            setUserIdAndLogEvent(metricEvent.eventName, metricEvent.attributes)

            Logger.log("Firebase log -> $metricEvent (v2)")
        }

        // Both paths return true, and an exception from analytics propagates to the caller.
        return true
    }

    fun splitAndLogMetrics(metricEvent: MetricEvent) {
        metricEvent.attributes.splitAttributesBySize(
            maxSize = MAX_LENGTH_FIREBASE_BUNDLE
        ).forEachIndexed { index, attr ->
            val currentIndex = index + 1
            // Suffixes are 1-based, so event "checkout" split into two parts is logged as
            // "checkout_1" and "checkout_2".
            val name = "${metricEvent.eventName}_$currentIndex"

            setUserIdAndLogEvent(name, attr.toMap())

            Logger.log("Firebase log -> $name (v2)")
        }
    }

    fun setUserIdAndLogEvent(eventName: String, attributes: Map<String, Any?>) {
        // The user id is set again before each event, including every part of a split event.
        analytics.setUserId(DeviceInformation.serialNumber)
        analytics.logEvent(eventName, attributes.toBundle())
    }

    companion object {
        /**
         * The same value serves as the split threshold and as the maxSize passed to
         * splitAttributesBySize.
         */
        private const val MAX_LENGTH_FIREBASE_BUNDLE = 25
    }
}
