/*
 * Builds a code-14 PlugPagEventData whose Portuguese and English messages default to fixed texts
 * that callers may replace.
 */
package br.com.obnelia.pagseguro.plugpag

class HolderOkEvent constructor(customMessage: String = "DIGITOS DO CARTÃO VERIFICADO", foreignMessage: String = "CARD DIGITS VERIFIED") : PlugPagEventData(14, customMessage, foreignMessage) {}
