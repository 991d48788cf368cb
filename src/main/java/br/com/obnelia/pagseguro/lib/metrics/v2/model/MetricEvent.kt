/*
 * Named metric event with attributes, whose text form depends on the build type.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.model

import br.com.obnelia.pagseguro.lib.metrics.v2.config.MetricsBuildConfig
import br.com.obnelia.pagseguro.lib.metrics.v2.extension.debugLog

internal data class MetricEvent(
    val eventName: String,
    val attributes: Map<String, Any>
) {
    override fun toString(): String {
        // Release builds get Any's default class-and-hash text, so the attributes are not printed.
        if (MetricsBuildConfig.isRelease()) return super.toString()

        return debugLog()
    }
}
