/*
 * Uploads stored metrics that have not been sent yet, reading each group from one of four DAOs and
 * passing it to dispatch with a shared callback. The DAOs are resolved lazily from GlobalScope on
 * first use, so a call that returns early on the remote-config check resolves none of them. send
 * runs the groups in a fixed order: payment service, terminal hardware, activation, then
 * onboarding.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler.sender

import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.dao.OnboardingDao
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.dao.PlugPagDao
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.dao.PlugPagServiceDao
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.dao.TerminalServiceDao
import br.com.obnelia.pagseguro.lib.metrics.extension.dispatch
import br.com.obnelia.pagseguro.lib.metrics.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.remoteconfig.RemoteConfig
import kotlin.reflect.typeOf

object MetricSender {

    /**
     * One lazily created callback is reused for every dispatch made by this object.
     */
    private val callback by lazy { MetricUpdateCallback() }
    /**
     * Resolved from GlobalScope by its full generic type token and then cast, and the cast throws
     * ClassCastException if the registry returns a different type.
     */
    private val plugPagServiceDao by lazy {
        GlobalScope.getInstance(
            object : FullInjectType<PlugPagServiceDao>(typeOf<PlugPagServiceDao>()) {}.type
        ) as PlugPagServiceDao
    }
    private val terminalServiceDao by lazy {
        GlobalScope.getInstance(
            object : FullInjectType<TerminalServiceDao>(typeOf<TerminalServiceDao>()) {}.type
        ) as TerminalServiceDao
    }
    private val plugPagDao by lazy {
        GlobalScope.getInstance(
            object : FullInjectType<PlugPagDao>(typeOf<PlugPagDao>()) {}.type
        ) as PlugPagDao
    }
    private val onboardingDao by lazy {
        GlobalScope.getInstance(
            object : FullInjectType<OnboardingDao>(typeOf<OnboardingDao>()) {}.type
        ) as OnboardingDao
    }

    fun send() {
        Logger.log("Starting a MetricSender.")
        // The remote-config flag is read on every call before any DAO is touched, so with workers
        // disabled no lookup or query happens.
        if (!RemoteConfig.isWorkersEnabled) {
            Logger.log("The LibMetrics was disabled. Nothing to do.")
            return
        }
        // Nothing here catches exceptions, so one thrown by a lookup or dispatch skips every later
        // group and reaches the caller.
        sendPlugPagServiceMetric()
        sendTerminalServiceMetric()
        sendPlugPagMetrics()
        sendOnboardingMetric()
        Logger.log("Finishing MetricSender.")
    }

    private fun sendPlugPagServiceMetric() {
        plugPagServiceDao.selectAllPaymentMetricsNotSent().dispatch(callback)
    }

    private fun sendTerminalServiceMetric() {
        with(terminalServiceDao) {
            selectAllMifareMetricsNotSent().dispatch(callback)
            selectAllBeepMetricsNotSent().dispatch(callback)
            selectAllLedMetricsNotSent().dispatch(callback)
            selectAllPrinterMetricsNotSent().dispatch(callback)
        }
    }

    private fun sendPlugPagMetrics() {
        with(plugPagDao) {
            selectAllTechActivationMetricsNotSent().dispatch(callback)
            selectAllTechActivationPrintMetricsNotSent().dispatch(callback)
            selectAllPagBankActivationMetricsNotSent().dispatch(callback)
            selectAllManualActivationMetricsNotSent().dispatch(callback)
        }
    }

    private fun sendOnboardingMetric() {
        with(onboardingDao) {
            selectAllActivationMetricsNotSent().dispatch(callback)
            selectAllButtonsMetricsNotSent().dispatch(callback)
            selectAllStepsMetricsNotSent().dispatch(callback)
            selectAllTutorialMetricsNotSent().dispatch(callback)
        }
    }
}
