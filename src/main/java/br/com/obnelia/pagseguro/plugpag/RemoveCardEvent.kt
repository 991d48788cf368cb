/*
 * Remove-card prompt event with code 7 and default messages.
 */
package br.com.obnelia.pagseguro.plugpag

class RemoveCardEvent internal constructor(
    customMessage: String = "RETIRE O CARTÃO",
    foreignMessage: String = "REMOVE CARD"
) : PlugPagEventData(7, customMessage, foreignMessage)
