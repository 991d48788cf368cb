/*
 * Pairs code 19 with default Portuguese and English not-approved messages, both overridable.
 */
package br.com.obnelia.pagseguro.plugpag

class SaleNotApprovedEvent(
    customMessage: String = "TRANSAÇÃO NÃO AUTORIZADA",
    foreignMessage: String = "SALE NOT APPROVED"
) : PlugPagEventData(
    primaryCode = 19,
    customMessage = customMessage,
    foreignMessage = foreignMessage
)
