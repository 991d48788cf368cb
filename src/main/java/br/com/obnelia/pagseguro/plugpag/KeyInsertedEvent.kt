/*
 * Builds a code-6 PlugPagEventData with Portuguese and English key-inserted messages that callers
 * may replace.
 */
package br.com.obnelia.pagseguro.plugpag

class KeyInsertedEvent constructor(customMessage: String = "CHAVE INSERIDA", foreignMessage: String = "KEY INSERTED") : PlugPagEventData(6, customMessage, foreignMessage) {}
