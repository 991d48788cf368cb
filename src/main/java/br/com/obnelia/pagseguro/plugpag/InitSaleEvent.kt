/*
 * Builds a code-34 PlugPagEventData and passes its single message as both message arguments.
 */
package br.com.obnelia.pagseguro.plugpag

class InitSaleEvent constructor(customMessage: String = "INICIALIZANDO A TRANSACAO") : PlugPagEventData(34, customMessage, customMessage) {}
