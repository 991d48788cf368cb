package br.com.obnelia.pagseguro.lib.metrics.tool.newrelic.environment

/**
 * The New Relic collector harvests are posted to (over HTTPS), and the application token they
 * carry. No account token ships with the library: the system property [tokenProperty] gives one,
 * and [COLLECTOR_PROPERTY] (host[:port]) may point the collector elsewhere.
 */
sealed class NewRelicEnvironment(tokenProperty: String) {

    val collectorHost: String = System.getProperty(COLLECTOR_PROPERTY) ?: DEFAULT_COLLECTOR

    val applicationToken: String = System.getProperty(tokenProperty) ?: ""

    class Development : NewRelicEnvironment("libmetrics.newrelic.token.development")

    class Production : NewRelicEnvironment("libmetrics.newrelic.token")

    companion object {
        const val COLLECTOR_PROPERTY = "libmetrics.newrelic.collector"
        private const val DEFAULT_COLLECTOR = "mobile-collector.newrelic.com"
    }
}
