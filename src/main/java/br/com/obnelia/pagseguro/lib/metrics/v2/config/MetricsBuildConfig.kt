/*
 * BUILD_TYPE is a constant, so isRelease() always returns true and isDebug() always returns false.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.config

/**
 * Build facts of the metrics library (v2). It ships as its release build.
 */
internal object MetricsBuildConfig {
    private const val BUILD_TYPE = "release"

    fun isRelease(): Boolean = BUILD_TYPE == "release"

    fun isDebug(): Boolean = BUILD_TYPE == "debug"
}
