package br.com.obnelia.pagseguro.plugpag

/**
 * Evento solicitando ao portador que digite o CVV do cartão.
 */
public class CvvRequestedEvent(
    customMessage: String = "DIGITE O CVV",
    foreignMessage: String = "ENTER CVV"
) : PlugPagEventData(9, customMessage, foreignMessage)
