/*
 * Builds a New Relic harvest payload holding a single custom event and posts it. The environment
 * is created once, lazily, and a fresh connection is built from it on each access. The payload's
 * JSON is logged after the send, and one shared instance is exposed through getInstance.
 */
package br.com.obnelia.pagseguro.lib.metrics.tool.newrelic.analytics

import android.os.Bundle
import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.lib.metrics.tool.newrelic.environment.NewRelicEnvironment
import br.com.obnelia.pagseguro.lib.metrics.tool.newrelic.environment.NewRelicEnvironmentFactory
import com.newrelic.agent.android.analytics.AnalyticsEvent

/**
 * Agent to monitor and collect informations on the NewRelic API
 */
class NewRelicAnalytics {

    internal val env: NewRelicEnvironment by lazy {
        NewRelicEnvironmentFactory.createEnvironment()
    }

    /**
     * A getter rather than a stored value, so every logEvent creates a new connection over the
     * same environment.
     */
    internal val connection: NewRelicHarvestConnection
        get() = NewRelicHarvestConnection(env)

    fun logEvent(eventName: String, eventAttributes: Bundle): Boolean {
        val harvestData: NewRelicHarvestData = NewRelicHarvestData(env).apply {
            val event = NewRelicEvent(eventName, EVENT_TABLE, eventAttributes)
            analyticsEvents = arrayListOf<AnalyticsEvent>(event)
        }
        val response = connection.sendData(harvestData)

        val jsonStringRequest = harvestData.toJsonString()
        SmartLog.log(jsonStringRequest)

        // A null response is reported as false.
        return response?.isOK ?: false
    }

    companion object {
        private const val EVENT_TABLE = "LIB_METRICS"
        /**
         * With PUBLICATION mode, concurrent first calls may each construct an instance, but only
         * the first stored value is kept and returned to every caller.
         */
        private val INSTANCE: NewRelicAnalytics by lazy(LazyThreadSafetyMode.PUBLICATION) {
            NewRelicAnalytics()
        }

        fun getInstance(): NewRelicAnalytics = INSTANCE
    }
}
