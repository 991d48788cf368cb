/*
 * Sends one custom event to New Relic by wrapping it in harvest data for the current environment
 * and posting it through a harvest connection. The shared instance and the environment are each
 * created once, on first use. logEvent logs the payload and the status code, and returns false
 * when no response comes back.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.tool.newrelic.analytics

import android.os.Bundle
import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.lib.metrics.v2.tool.newrelic.environment.NewRelicEnvironment
import br.com.obnelia.pagseguro.lib.metrics.v2.tool.newrelic.environment.NewRelicEnvironmentFactory
import kotlin.LazyThreadSafetyMode
import kotlin.collections.arrayListOf

internal class NewRelicAnalytics {

    internal val env: NewRelicEnvironment by lazy { NewRelicEnvironmentFactory.createEnvironment() }

    companion object {

        private const val EVENT_TABLE = "LIB_METRICS_V2"

        val instance: NewRelicAnalytics by lazy(LazyThreadSafetyMode.PUBLICATION) {

            NewRelicAnalytics()
        }
    }

    fun logEvent(
        eventName: String,
        eventAttributes: Bundle
    ): Boolean {

        val data = NewRelicHarvestData(env)
        data.analyticsEvents = arrayListOf(
            NewRelicEvent(
                eventName,
                EVENT_TABLE,
                eventAttributes
            )
        )

        // Each read of connection builds a new NewRelicHarvestConnection, so every logEvent call
        // posts through its own connection.
        val response = connection.sendData(data)

        SmartLog.log(data.toJsonString())
        SmartLog.log("New Relic result status code: " + response?.statusCode)

        return response?.isOK ?: false
    }

    internal val connection: NewRelicHarvestConnection
        get() {

            return NewRelicHarvestConnection(env)
        }


}
