/*
 * Declares an event that passes 38 to PlugPagEventData, using the same text as both custom and
 * foreign message.
 */
package br.com.obnelia.pagseguro.plugpag

public class ApproximationCardEvent(
    customMessage: String = "CARTAO APROXIMADO"
) : PlugPagEventData(38, customMessage, customMessage)
