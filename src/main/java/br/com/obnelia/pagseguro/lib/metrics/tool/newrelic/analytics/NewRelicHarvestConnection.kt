package br.com.obnelia.pagseguro.lib.metrics.tool.newrelic.analytics

import br.com.obnelia.pagseguro.lib.metrics.tool.newrelic.environment.NewRelicEnvironment
import com.newrelic.agent.android.harvest.HarvestConnection

/** The agent's harvest connection, aimed at the environment's collector with its token. */
internal class NewRelicHarvestConnection(env: NewRelicEnvironment) : HarvestConnection() {
    init {
        setCollectorHost(env.collectorHost)
        setApplicationToken(env.applicationToken)
    }
}
