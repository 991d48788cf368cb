/*
 * Extends the agent's HarvestData so that every harvest built here carries analytics events.
 */
package br.com.obnelia.pagseguro.lib.metrics.tool.newrelic.analytics

import br.com.obnelia.pagseguro.lib.metrics.tool.newrelic.environment.NewRelicEnvironment
import com.newrelic.agent.android.harvest.HarvestData

/** One harvest that carries analytics events; the environment's collector takes it as it is. */
internal class NewRelicHarvestData(@Suppress("UNUSED_PARAMETER") env: NewRelicEnvironment) : HarvestData() {
    init {
        // Set in init, so analytics is on from construction onward.
        isAnalyticsEnabled = true
    }
}
