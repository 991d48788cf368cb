/*
 * Reads the New Relic token and collector address for one environment from the host app's manifest
 * meta-data. The bundle is queried once, while the instance is built, and both values are fixed
 * from it.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.tool.newrelic.environment

import android.content.pm.PackageManager
import android.os.Bundle
import br.com.obnelia.pagseguro.lib.metrics.v2.application.ContextInjector

/**
 * The New Relic account the metrics go to. The application token of each environment, and the
 * collector if it isn't New Relic's, come from the app's manifest meta-data; without a token the
 * collector refuses the events and they stay pending.
 */
internal sealed class NewRelicEnvironment(name: String) {
    class Development : NewRelicEnvironment("DEVELOPMENT")
    class Production : NewRelicEnvironment("PRODUCTION")

    /**
     * Declared before the two properties that read it: Kotlin runs initialisers in declaration
     * order, so moving this line after them would make them see null.
     */
    private val metaData: Bundle? = ContextInjector().let { context ->
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
    }

    /**
     * Development reads the key ending in NEW_RELIC_TOKEN_DEVELOPMENT; a missing key gives an
     * empty token.
     */
    val applicationToken: String = metaData?.getString("$META_DATA_PREFIX.NEW_RELIC_TOKEN_$name").orEmpty()

    val collectorUrl: String = metaData?.getString("$META_DATA_PREFIX.NEW_RELIC_COLLECTOR") ?: COLLECTOR_URL

    companion object {
        private const val META_DATA_PREFIX = "br.com.obnelia.pagseguro.lib.metrics.v2"
        private const val COLLECTOR_URL = "https://mobile-collector.newrelic.com"
    }
}
