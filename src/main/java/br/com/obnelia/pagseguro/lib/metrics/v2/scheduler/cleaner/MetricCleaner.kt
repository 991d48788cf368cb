/*
 * Each call asks MetricRepositoryInjectProvider() for the repository and runs its removeAllSent.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.scheduler.cleaner

/**
 * Removes the metrics already sent (v2).
 */
object MetricCleaner {
    fun removeAllSent() {
        MetricRepositoryInjectProvider().removeAllSent()
    }
}
