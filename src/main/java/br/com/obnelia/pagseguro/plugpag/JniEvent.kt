/*
 * Wraps any code the caller gives in PlugPagEventData and turns a null message into an empty
 * string.
 */
package br.com.obnelia.pagseguro.plugpag

class JniEvent(eventCode: Int, customMessage: String? = null) : PlugPagEventData(eventCode, customMessage ?: "")
