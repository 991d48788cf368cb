/*
 * Pairs a method that takes the user's chosen option with one that delivers a choice through a
 * callback.
 */
package br.com.obnelia.pagseguro.lib.commonui.dcc.view

import br.com.obnelia.pagseguro.lib.commonui.dcc.model.DccCurrencyOption

interface IDccViewModel {
    fun onUserClicked(option: DccCurrencyOption)
    fun waitForUserInteraction(onResult: (DccCurrencyOption) -> Unit)
}
