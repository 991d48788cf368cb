/*
 * Reports code 33 with default processing messages in Portuguese and English, both overridable.
 */
package br.com.obnelia.pagseguro.plugpag

class WaitingCardNoCtllsEvent(
    customMessage: String = "PROCESSANDO",
    foreignMessage: String = "PROCESSING"
) : PlugPagEventData(
    primaryCode = 33,
    customMessage = customMessage,
    foreignMessage = foreignMessage
)
