/*
 * Schedules both jobs together, but only the sender can be cancelled; the cleaner has no cancel
 * call.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.scheduler

/**
 * Background work of the metrics library (v2): sending and cleaning.
 */
internal interface IBackgroundScheduler {
    fun scheduleAll()

    fun cancelSenderCurrentWorker()
}
