package br.com.obnelia.pagseguro.lib.metrics.v2.tool.newrelic.environment

import br.com.obnelia.pagseguro.lib.metrics.v2.config.MetricsBuildConfig

internal object NewRelicEnvironmentFactory {

    /**
     * Creates an instance of NewRelicEnvironment based on the debug mode status.
     * If the app is in debug mode, it returns a Development environment instance.
     * Otherwise, it returns a Production environment instance.
     *
     * @return an instance of NewRelicEnvironment (either Development or Production)
     * @see br.com.obnelia.pagseguro.lib.metrics.v2.config.MetricsBuildConfig
     */
    fun createEnvironment(): NewRelicEnvironment {
        // Read only when NewRelicAnalytics first needs env, so changing debug mode later does not
        // switch the environment.
        return if (MetricsBuildConfig.isDebug()) {
            NewRelicEnvironment.Development()
        } else {
            NewRelicEnvironment.Production()
        }
    }
}
