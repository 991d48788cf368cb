package br.com.obnelia.pagseguro.lib.commonui.dcc.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds the [DccViewModel] with the timeout, in milliseconds, the screen was opened with.
 */
class DccViewModelFactory(private val timeout: Long) : ViewModelProvider.Factory {
    /**
     * Creates DccViewModel with the stored timeout and ignores modelClass, so it must only be
     * asked for DccViewModel; a wrong request fails only when the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = DccViewModel(timeout) as T
}
