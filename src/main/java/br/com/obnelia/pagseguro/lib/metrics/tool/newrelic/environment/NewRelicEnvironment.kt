package br.com.obnelia.pagseguro.lib.metrics.tool.newrelic.environment

import java.net.URI

/**
 * The New Relic collector harvests are posted to, and the application token they carry. No account
 * token ships with the library: the system property [tokenProperty] gives one, and
 * [COLLECTOR_PROPERTY] (a base URL) may point the collector elsewhere.
 */
sealed class NewRelicEnvironment(tokenProperty: String) {

    private val collector = URI(System.getProperty(COLLECTOR_PROPERTY) ?: DEFAULT_COLLECTOR)

    val useSsl: Boolean = collector.scheme != "http"

    val collectorHost: String = collector.authority

    val applicationToken: String = System.getProperty(tokenProperty) ?: ""

    class Development : NewRelicEnvironment("libmetrics.newrelic.token.development")

    class Production : NewRelicEnvironment("libmetrics.newrelic.token")

    companion object {
        const val COLLECTOR_PROPERTY = "libmetrics.newrelic.collector"
        private const val DEFAULT_COLLECTOR = "https://mobile-collector.newrelic.com"
    }
}
