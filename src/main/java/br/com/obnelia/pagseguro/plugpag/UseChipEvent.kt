/*
 * Pairs code 26 with default Portuguese and English use-chip messages, both overridable by
 * callers.
 */
package br.com.obnelia.pagseguro.plugpag

class UseChipEvent(
    customMessage: String = "USE CHIP PARA ESTA TRANSACAO",
    foreignMessage: String = "USE CHIP FOR THIS TRANSACTION"
) : PlugPagEventData(
    primaryCode = 26,
    customMessage = customMessage,
    foreignMessage = foreignMessage
)
