/*
 * Looks up this environment's New Relic token and collector address in the host app's manifest
 * meta-data. The subclasses differ only in the name they pass up, which becomes the suffix of the
 * token key. Nothing is cached, so every property read asks the package manager again.
 */
package br.com.obnelia.pagseguro.lib.metrics.tool.newrelic.environment

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import kotlin.reflect.typeOf

/**
 * The New Relic account the metrics go to. The application token of each environment, and the
 * collector if it isn't New Relic's, are read from the app's manifest meta-data at each send; no
 * token ships with the library, and without one the collector refuses the events.
 */
sealed class NewRelicEnvironment(private val name: String) {

    class Development : NewRelicEnvironment("DEVELOPMENT")

    class Production : NewRelicEnvironment("PRODUCTION")

    /**
     * The Context comes from GlobalScope, looked up by a FullInjectType built from
     * typeOf<Context>(); each access repeats both the lookup and the meta-data query.
     */
    private val metaData: Bundle?
        get() = GlobalScope.getInstance<Context>(object : FullInjectType<Context>(typeOf<Context>()) {}.type).let {
            it.packageManager.getApplicationInfo(it.packageName, PackageManager.GET_META_DATA).metaData
        }

    /**
     * For Production the key is META_DATA_PREFIX plus .NEW_RELIC_TOKEN_PRODUCTION; a missing
     * bundle or key gives an empty string, never null.
     */
    val applicationToken: String
        get() = metaData?.getString("$META_DATA_PREFIX.NEW_RELIC_TOKEN_$name").orEmpty()

    /**
     * Both environments share one collector key; when it is absent the built-in default is used.
     */
    val collectorUrl: String
        get() = metaData?.getString("$META_DATA_PREFIX.NEW_RELIC_COLLECTOR") ?: COLLECTOR_URL

    companion object {
        const val META_DATA_PREFIX = "br.com.obnelia.pagseguro.lib.metrics"
        private const val COLLECTOR_URL = "https://mobile-collector.newrelic.com"
    }
}
