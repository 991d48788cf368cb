/*
 * Fixed at compile time: isRelease is true, so isDebug, its negation, is false.
 */
package br.com.obnelia.pagseguro.lib.metrics.config

/** Build type of the library as bundled here: release, like DeviceInformation.isDebug(). */
internal object MetricsBuildConfig {
    const val isRelease: Boolean = true
    const val isDebug: Boolean = !isRelease
}
