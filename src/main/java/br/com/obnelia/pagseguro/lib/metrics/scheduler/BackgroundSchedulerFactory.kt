/*
 * Creates the library's background scheduler, which is always the Android implementation.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler

internal object BackgroundSchedulerFactory {
    fun createScheduler(): IBackgroundScheduler = AndroidBackgroundScheduler()
}
