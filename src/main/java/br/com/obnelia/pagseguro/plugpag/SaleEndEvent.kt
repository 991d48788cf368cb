/*
 * Pairs code 4 with default Portuguese and English payment-finished messages, both overridable.
 */
package br.com.obnelia.pagseguro.plugpag

class SaleEndEvent(
    customMessage: String = "PAGAMENTO FINALIZADO",
    foreignMessage: String = "PAYMENT FINISHED"
) : PlugPagEventData(
    primaryCode = 4,
    customMessage = customMessage,
    foreignMessage = foreignMessage
)
