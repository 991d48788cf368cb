/*
 * Pairs code 30 with default Portuguese and English pending-submission messages, both overridable.
 */
package br.com.obnelia.pagseguro.plugpag

class SolvingPendingIssuesEvent(
    customMessage: String = "ENVIANDO PENDÊNCIAS",
    foreignMessage: String = "SOLVING PENDINGS"
) : PlugPagEventData(
    primaryCode = 30,
    customMessage = customMessage,
    foreignMessage = foreignMessage
)
