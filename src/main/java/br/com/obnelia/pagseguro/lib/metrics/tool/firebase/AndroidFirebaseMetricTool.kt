/*
 * Sends metric events to Firebase Analytics. The Android Context is looked up in the global
 * injection scope the first time it is needed, and the FirebaseAnalytics instance is built from it
 * in the same way. Each event is checked against an attribute-count limit. If it passes, the
 * device serial number is set as the user id and the event is logged.
 */
package br.com.obnelia.pagseguro.lib.metrics.tool.firebase

import android.content.Context
import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.event.MetricEvent
import br.com.obnelia.pagseguro.lib.metrics.exception.FirebaseLimitExceedException
import br.com.obnelia.pagseguro.lib.metrics.extensions.toBundle
import br.com.obnelia.pagseguro.lib.metrics.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.tool.IMetricTool
import br.com.obnelia.pagseguro.lib.model.DeviceInformation
import com.google.firebase.analytics.FirebaseAnalytics
import kotlin.reflect.typeOf

class AndroidFirebaseMetricTool : IMetricTool {

    /**
     * Resolved only when analytics is first touched, so the lookup happens at the first
     * sendMetricEvent call rather than at construction.
     */
    private val context: Context by lazy {
        // The anonymous subclass builds the Context type key that GlobalScope is queried with.
        val injectKey = object : FullInjectType<Context>(typeOf<Context>()) {}.type
        GlobalScope.getInstance(injectKey)
    }

    internal val analytics: FirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(context)
    }

    override val toolName: String = "Firebase"

    override fun sendMetricEvent(metricEvent: MetricEvent): Boolean {
        // More than 25 attributes throws instead of returning false, while exactly 25 passes; a
        // 26-entry event stops here before anything reaches Firebase.
        if (metricEvent.attributes.size > MAX_LENGTH_FIREBASE_BUNDLE) {
            Logger.log("The metric exceed the firebase limit ->" + metricEvent.eventName)
            throw FirebaseLimitExceedException()
        }
        analytics.apply {
            // Set before logEvent on every call, so each event is logged under the device serial
            // number.
            setUserId(DeviceInformation.serialNumber)
            logEvent(metricEvent.eventName, metricEvent.attributes.toBundle())
        }
        Logger.log("Firebase log -> $metricEvent")

        return true
    }

    companion object {
        private const val MAX_LENGTH_FIREBASE_BUNDLE = 25
    }
}
