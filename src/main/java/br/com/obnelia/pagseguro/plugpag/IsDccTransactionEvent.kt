/*
 * Builds a code-32 PlugPagEventData and reuses its single message for both message arguments.
 */
package br.com.obnelia.pagseguro.plugpag

class IsDccTransactionEvent constructor(customMessage: String = "PROCESSANDO") : PlugPagEventData(32, customMessage, customMessage) {}
