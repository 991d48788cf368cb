/*
 * Two callbacks, one without data and one carrying the chosen DccCurrencyOption.
 */
package br.com.obnelia.pagseguro.lib.commonui.dcc.view

import br.com.obnelia.pagseguro.lib.commonui.dcc.model.DccCurrencyOption

/**
 * Implemented by the activity that hosts the DCC fragments.
 */
interface IClick {
    fun onContinueClick()
    fun onOptionSelected(option: DccCurrencyOption)
}
