/*
 * Picks the Development New Relic environment for debug builds and Production otherwise, read from
 * MetricsBuildConfig.isDebug.
 */
package br.com.obnelia.pagseguro.lib.metrics.tool.newrelic.environment

import br.com.obnelia.pagseguro.lib.metrics.config.MetricsBuildConfig

object NewRelicEnvironmentFactory {

    fun createEnvironment(): NewRelicEnvironment {
        return if (MetricsBuildConfig.isDebug) {
            NewRelicEnvironment.Development()
        } else {
            NewRelicEnvironment.Production()
        }
    }
}
