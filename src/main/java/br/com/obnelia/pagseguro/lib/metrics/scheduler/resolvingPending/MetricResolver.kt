/*
 * Cleans up incomplete metrics by calling a fixed series of resolve methods on one
 * ResolvingIncompleteMetricsDao, grouped as terminal service, PlugPag and onboarding. The DAO is
 * fetched from the global scope on first use and then reused. Nothing runs unless RemoteConfig
 * enables the workers. An exception from any DAO call stops the remaining steps and reaches the
 * caller.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler.resolvingPending

import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.metrics.database.dao.ResolvingIncompleteMetricsDao
import br.com.obnelia.pagseguro.lib.metrics.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.remoteconfig.RemoteConfig
import kotlin.reflect.typeOf

internal object MetricResolver {

    /**
     * Lazy, so the lookup happens only once and only after the enabled check has passed.
     */
    private val resolvingIncompleteMetricsDao: ResolvingIncompleteMetricsDao by lazy {
        GlobalScope.getInstance(
            ResolvingIncompleteMetricsDaoType(typeOf<ResolvingIncompleteMetricsDao>()).type
        )
    }

    fun resolvingAllIncompleteMetrics() {
        Logger.log("Starting a Resolving incomplete metrics.")

        // Returns before touching the DAO, so a disabled config never triggers the lookup.
        if (!RemoteConfig.isWorkersEnabled) {
            Logger.log("The LibMetrics was disabled. Nothing to do.")
            return
        }

        resolvingIncompleteMetricsTerminalService()
        resolvingIncompleteMetricsPlugPag()
        resolvingIncompleteMetricsOnboarding()

        Logger.log("Finishing Resolving incomplete metrics.")
    }

    private fun resolvingIncompleteMetricsTerminalService(){
        with(resolvingIncompleteMetricsDao) {
            resolveIncompleteMifareMetrics()
            resolveIncompleteLedMetrics()
            resolveIncompletePrinterMetrics()
            resolveIncompleteBeepMetrics()
        }
    }

    private fun resolvingIncompleteMetricsPlugPag(){
        with(resolvingIncompleteMetricsDao) {
            resolveIncompleteTechActivationMetrics()
            resolveIncompleteTechActivationPrinterMetrics()
            resolveIncompletePagBankActivationMetrics()
            resolveIncompleteManualActivationMetrics()
        }
    }

    private fun resolvingIncompleteMetricsOnboarding(){
        resolvingIncompleteMetricsDao.resolveIncompleteOnboardingActivationMetrics()
    }

}
