/*
 * Passed to IClick and IDccViewModel to report the card holder's currency choice.
 */
package br.com.obnelia.pagseguro.lib.commonui.dcc.model

/**
 * The currency the card holder picks on the DCC screen.
 */
enum class DccCurrencyOption {
    FOREIGN_CURRENCY,
    ORIGIN_CURRENCY
}
