/*
 * Pairs code 18 with default Portuguese and English approval messages, both overridable by
 * callers.
 */
package br.com.obnelia.pagseguro.plugpag

class SaleApprovedEvent(
    customMessage: String = "TRANSAÇÃO AUTORIZADA",
    foreignMessage: String = "SALE APPROVED"
) : PlugPagEventData(
    primaryCode = 18,
    customMessage = customMessage,
    foreignMessage = foreignMessage
)
