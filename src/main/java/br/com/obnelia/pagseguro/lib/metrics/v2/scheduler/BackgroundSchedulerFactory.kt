/*
 * Returns a new AndroidBackgroundScheduler on each call; the scheduler holds no state.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.scheduler

internal object BackgroundSchedulerFactory {
    fun createScheduler(): IBackgroundScheduler = AndroidBackgroundScheduler()
}
