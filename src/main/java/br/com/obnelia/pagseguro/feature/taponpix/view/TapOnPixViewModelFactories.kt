/*
 * Two ViewModelProvider factories that differ only in which view model class they build. Both take
 * the same NFC and metrics APIs, and each create call wraps the metrics API in a new
 * TapOnPixMetrics, so every view model gets its own metrics wrapper.
 */
package br.com.obnelia.pagseguro.feature.taponpix.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.obnelia.pagseguro.feature.taponpix.metrics.TapOnPixMetrics
import br.com.obnelia.pagseguro.lib.metrics.v2.IMetricAPI
import br.com.obnelia.pagseguro.lib.nfc.INearFieldCommunicationAPI

internal class SmartPOSTapOnPixViewModelFactory(
    private val nfcApi: INearFieldCommunicationAPI,
    private val metricApi: IMetricAPI
) : ViewModelProvider.Factory {
    /**
     * modelClass is never checked, so this factory must only be asked for
     * SmartPOSTapOnPixViewModel; the unchecked cast lets a wrong request surface only when the
     * result is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SmartPOSTapOnPixViewModel(nfcApi, TapOnPixMetrics(metricApi)) as T
}

internal class SmartphoneTapOnPixViewModelFactory(
    private val nfcApi: INearFieldCommunicationAPI,
    private val metricApi: IMetricAPI
) : ViewModelProvider.Factory {
    /**
     * Like the factory above, modelClass is ignored, so only SmartphoneTapOnPixViewModel may be
     * requested here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SmartphoneTapOnPixViewModel(nfcApi, TapOnPixMetrics(metricApi)) as T
}
