/*
 * Runs one cleaning pass over the metrics database and returns at once if remote configuration has
 * disabled workers.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler.cleaner

import br.com.obnelia.pagseguro.lib.metrics.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.remoteconfig.RemoteConfig

/** Deletes the metrics every tool took, and those stored with neither a start nor a result. */
internal object MetricCleaner {

    fun removeAllSent() {
        Logger.log("Starting a MetricCleaner.")
        // Read on every call, so no table is touched while workers are disabled.
        if (!RemoteConfig.isWorkersEnabled) {
            Logger.log("The LibMetrics was disabled. Nothing to do.")
            return
        }
        // Sent metrics are removed first. Then each provider drops its own incomplete rows:
        // onboarding activation, then the PlugPag activation and print tables, then the
        // terminal-service command tables.
        MetricDataDaoProvider().removeAllSent()
        OnboardingDaoProvider().removeActivationIncompleteMetrics()
        with(PlugPagDaoProvider()) {
            removeTechActivationIncompleteMetrics()
            removeTechActivationPrinterIncompleteMetrics()
            removePagBankActivationIncompleteMetrics()
            removeManualActivationIncompleteMetrics()
        }
        with(TerminalServiceDaoProvider()) {
            removeMifareIncompleteMetrics()
            removeBeepIncompleteMetrics()
            removeLedIncompleteMetrics()
            removePrinterIncompleteMetrics()
        }
        Logger.log("Finishing MetricCleaner.")
    }
}
