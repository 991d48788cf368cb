package br.com.obnelia.pagseguro.lib.metrics.event

import br.com.obnelia.pagseguro.lib.metrics.config.MetricsBuildConfig
import br.com.obnelia.pagseguro.lib.metrics.extension.debugLog

/**
 * Event sent to a metric tool, made of its name and its attributes.
 */
data class MetricEvent(val eventName: String, val attributes: Map<String, Any?>) {

    @SuppressWarnings("MagicNumber")
    override fun toString(): String {
        return when {
            // Release builds use the default class-name-and-hash form, so attributes never reach
            // release logs.
            MetricsBuildConfig.isRelease -> super.toString()
            else -> debugLog()
        }
    }
}
