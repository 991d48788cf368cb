package br.com.obnelia.pagseguro.plugpag

/**
 * Evento informando que o cartão foi inserido com sucesso.
 */
public class CardInsertedEvent(
    customMessage: String = "PROCESSANDO",
    foreignMessage: String = "PROCESSING"
) : PlugPagEventData(2, customMessage, foreignMessage)
