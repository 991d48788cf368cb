/*
 * The one entry point that starts all of the library's background jobs.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler

/** Schedules the background work that sends, resolves, reports and cleans stored metrics. */
internal interface IBackgroundScheduler {
    fun scheduleAll()
}
