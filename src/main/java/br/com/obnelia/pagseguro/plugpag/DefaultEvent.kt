/*
 * Declares an event that passes -1 and the default PROCESSANDO and PROCESSING messages to
 * PlugPagEventData.
 */
package br.com.obnelia.pagseguro.plugpag

public class DefaultEvent(
    customMessage: String = "PROCESSANDO",
    foreignMessage: String = "PROCESSING"
) : PlugPagEventData(-1, customMessage, foreignMessage)
