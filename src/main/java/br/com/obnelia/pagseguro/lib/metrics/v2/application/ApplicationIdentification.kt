/*
 * Both values are recomputed on every read through ContextInjector() and never cached; a null
 * versionName in the package info becomes an empty string.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.application

/**
 * The app that records the metrics: its package name and version name.
 */
object ApplicationIdentification {
    val appName: String
        get() = ContextInjector().packageName

    val appVersion: String
        get() = ContextInjector().let { context ->
            context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        }
}
