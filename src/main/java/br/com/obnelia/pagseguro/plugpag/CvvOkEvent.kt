package br.com.obnelia.pagseguro.plugpag

/**
 * Evento informando que o CVV digitado pelo portador foi verificado.
 */
public class CvvOkEvent(
    customMessage: String = "CVV VERIFICADO",
    foreignMessage: String = "CVV VERIFIED"
) : PlugPagEventData(10, customMessage, foreignMessage)
