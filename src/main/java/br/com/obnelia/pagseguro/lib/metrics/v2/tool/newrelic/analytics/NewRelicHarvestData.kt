/*
 * Subclasses the New Relic agent's HarvestData only to switch analytics on at construction;
 * everything else in the harvest is left to the agent's own class.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.tool.newrelic.analytics

import br.com.obnelia.pagseguro.lib.metrics.v2.tool.newrelic.environment.NewRelicEnvironment
import com.newrelic.agent.android.harvest.HarvestData

/**
 * The harvest sent to the collector of the given environment, with its analytics events.
 */
internal class NewRelicHarvestData(@Suppress("UNUSED_PARAMETER") env: NewRelicEnvironment) : HarvestData() {
    init {
        // The agent leaves the analytics events out of the harvest unless they are enabled
        isAnalyticsEnabled = true
    }
}
