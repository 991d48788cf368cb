/*
 * A mutable holder of preformatted strings, all empty until set, so screens show blank text for
 * any field left unset.
 */
package br.com.obnelia.pagseguro.lib.commonui.dcc.model

/**
 * The conversion offered to the card holder, as the screens show it.
 */
class ExchangeData {
    var foreignAmount: String = ""
    var foreignLabel: String = ""
    var markup: String = ""
    var originAmount: String = ""
    var rate: String = ""
    var originLabel: String = ""
}
