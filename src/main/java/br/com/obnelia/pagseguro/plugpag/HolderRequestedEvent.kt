/*
 * Builds a code-13 PlugPagEventData that defaults to Portuguese and English prompts asking for the
 * card's first four digits.
 */
package br.com.obnelia.pagseguro.plugpag

class HolderRequestedEvent constructor(customMessage: String = "DIGITE OS 4 PRIMEIROS DIGITOS DO CARTÃO", foreignMessage: String = "ENTER CARD FIRST 4 DIGITS") : PlugPagEventData(13, customMessage, foreignMessage) {}
