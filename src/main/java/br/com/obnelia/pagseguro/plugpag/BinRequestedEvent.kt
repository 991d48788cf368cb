package br.com.obnelia.pagseguro.plugpag

/**
 * Evento solicitando ao portador que digite os 6 primeiros dígitos do cartão.
 */
public class BinRequestedEvent(
    customMessage: String = "DIGITE OS 6 PRIMEIROS DIGITOS DO CARTÃO",
    foreignMessage: String = "ENTER CARD FIRST 6 DIGITS",
) : PlugPagEventData(11, customMessage, foreignMessage)
