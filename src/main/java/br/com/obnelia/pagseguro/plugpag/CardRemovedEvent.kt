/*
 * Declares an event that passes 8 and default Portuguese and English messages to PlugPagEventData.
 */
package br.com.obnelia.pagseguro.plugpag

public class CardRemovedEvent(
    customMessage: String = "CARTÃO REMOVIDO",
    foreignMessage: String = "CARD REMOVED"
) : PlugPagEventData(8, customMessage, foreignMessage)
