/*
 * Runs, for each metric family, the pair of statements that fill in metrics lacking a start row or
 * a result row. Every method has the same two-step shape: the without-start statement first, then
 * the without-result one, both on that family's query set. The query sets are read from the
 * database once at construction, and all calls share them.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.dao

import br.com.obnelia.pagseguro.lib.metrics.database.internal.EventMetricDatabase

/** Completes metrics left with a start and no result, or a result and no start, with FAKE rows. */
internal class ResolvingIncompleteMetricsDao(database: EventMetricDatabase) {
    private val mifareQueries = database.terminalServiceMifareQueries
    private val ledQueries = database.terminalServiceLedQueries
    private val printerQueries = database.terminalServicePrinterQueries
    private val beepQueries = database.terminalServiceBeepQueries
    /**
     * Serves both the activation resolver and the activation print resolver, and each of them runs
     * its own pair of statements.
     */
    private val techActivationQueries = database.plugPagTechActivationQueries
    private val pagBankActivationQueries = database.plugPagPagBankActivationQueries
    private val manualActivationQueries = database.plugPagManualActivationQueries
    private val onboardingActivationQueries = database.onboardingActivationQueries

    /**
     * The two statements are separate calls with no transaction here, so if the second throws, the
     * first stays applied. A caller that needs both or neither can wrap this call in a transaction
     * on the same database.
     */
    fun resolveIncompleteMifareMetrics() {
        mifareQueries.resolveMifareMetricsWithoutStart()
        mifareQueries.resolveMifareMetricsWithoutResult()
    }

    fun resolveIncompleteLedMetrics() {
        ledQueries.resolveLedMetricsWithoutStart()
        ledQueries.resolveLedMetricsWithoutResult()
    }

    fun resolveIncompletePrinterMetrics() {
        printerQueries.resolvePrinterMetricsWithoutStart()
        printerQueries.resolvePrinterMetricsWithoutResult()
    }

    fun resolveIncompleteBeepMetrics() {
        beepQueries.resolveBeepMetricsWithoutStart()
        beepQueries.resolveBeepMetricsWithoutResult()
    }

    fun resolveIncompleteTechActivationMetrics() {
        techActivationQueries.resolveTechActivationMetricsWithoutStart()
        techActivationQueries.resolveTechActivationMetricsWithoutResult()
    }

    /**
     * Uses the same query set as the method above, but runs a different pair of statements.
     */
    fun resolveIncompleteTechActivationPrinterMetrics() {
        techActivationQueries.resolveTechActivationPrintMetricsWithoutStart()
        techActivationQueries.resolveTechActivationPrintMetricsWithoutResult()
    }

    fun resolveIncompletePagBankActivationMetrics() {
        pagBankActivationQueries.resolvePagBankActivationMetricsWithoutStart()
        pagBankActivationQueries.resolvePagBankActivationMetricsWithoutResult()
    }

    fun resolveIncompleteManualActivationMetrics() {
        manualActivationQueries.resolveManualActivationMetricsWithoutStart()
        manualActivationQueries.resolveManualActivationMetricsWithoutResult()
    }

    fun resolveIncompleteOnboardingActivationMetrics() {
        onboardingActivationQueries.resolveActivationMetricsWithoutStart()
        onboardingActivationQueries.resolveActivationMetricsWithoutResult()
    }
}
