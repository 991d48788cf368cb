/*
 * Extends the New Relic agent's HarvestConnection so that harvests go to the collector and token
 * taken from a NewRelicEnvironment.
 */
package br.com.obnelia.pagseguro.lib.metrics.tool.newrelic.analytics

import br.com.obnelia.pagseguro.lib.metrics.tool.newrelic.environment.NewRelicEnvironment
import com.newrelic.agent.android.harvest.HarvestConnection

/** The agent's harvest connection, aimed at the environment's collector with its token. */
internal class NewRelicHarvestConnection(private val env: NewRelicEnvironment) : HarvestConnection() {
    init {
        // Set at construction, so every request made through this connection carries the
        // environment's token.
        setApplicationToken(env.applicationToken)
    }

    // The environment gives the collector's whole address, scheme included
    override fun getCollectorDataUri(): String = env.collectorUrl + COLLECTOR_DATA_URI
}
