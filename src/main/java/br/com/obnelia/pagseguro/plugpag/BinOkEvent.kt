package br.com.obnelia.pagseguro.plugpag

/**
 * Evento informando que os 6 primeiros dígitos do cartão foram verificados.
 */
public class BinOkEvent(
    customMessage: String = "DIGITOS DO CARTÃO VERIFICADO",
    foreignMessage: String = "CARD DIGITS VERIFIED"
) : PlugPagEventData(12, customMessage, foreignMessage)
