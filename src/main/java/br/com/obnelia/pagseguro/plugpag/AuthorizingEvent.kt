package br.com.obnelia.pagseguro.plugpag

/**
 * Evento enviado para informar que o Plugpag está processando a transação.
 */
public class AuthorizingEvent(
    customMessage: String = "PROCESSANDO",
    foreignMessage: String = "PROCESSING"
) : PlugPagEventData(5, customMessage, foreignMessage)
