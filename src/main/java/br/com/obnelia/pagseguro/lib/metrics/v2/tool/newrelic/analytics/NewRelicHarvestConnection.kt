/*
 * Adapts the New Relic agent's HarvestConnection to one environment. The token is set once during
 * construction, and the data endpoint is the environment's collector address followed by the
 * agent's COLLECTOR_DATA_URI path.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.tool.newrelic.analytics

import br.com.obnelia.pagseguro.lib.metrics.v2.tool.newrelic.environment.NewRelicEnvironment
import com.newrelic.agent.android.harvest.HarvestConnection

/**
 * Connection to the New Relic collector of the given environment, with its application token.
 */
internal class NewRelicHarvestConnection(private val env: NewRelicEnvironment) : HarvestConnection() {
    init {
        setApplicationToken(env.applicationToken)
    }

    // The environment gives the collector's whole address, scheme included
    override fun getCollectorDataUri(): String = env.collectorUrl + COLLECTOR_DATA_URI
}
