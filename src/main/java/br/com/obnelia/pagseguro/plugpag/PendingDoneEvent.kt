/*
 * Builds a code-36 PlugPagEventData and passes its one message for both message arguments.
 */
package br.com.obnelia.pagseguro.plugpag

class PendingDoneEvent constructor(customMessage: String = "VERIFICANDO PENDENCIAS DE CARGA DE TABELAS") : PlugPagEventData(36, customMessage, customMessage) {}
