/*
 * Builds a code-3 PlugPagEventData with Portuguese and English PIN-verified messages that callers
 * may replace.
 */
package br.com.obnelia.pagseguro.plugpag

class PinOkEvent constructor(customMessage: String = "SENHA VERIFICADA", foreignMessage: String = "PIN VERIFIED") : PlugPagEventData(3, customMessage, foreignMessage) {}
