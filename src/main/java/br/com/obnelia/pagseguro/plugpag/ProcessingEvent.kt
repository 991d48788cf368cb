/*
 * Processing event with PlugPagEventData code 1 and default messages.
 */
package br.com.obnelia.pagseguro.plugpag

class ProcessingEvent internal constructor(
    customMessage: String = "PROCESSANDO",
    foreignMessage: String = "PROCESSING"
) : PlugPagEventData(1, customMessage, foreignMessage)
