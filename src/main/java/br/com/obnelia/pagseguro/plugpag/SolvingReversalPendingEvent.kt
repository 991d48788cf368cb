/*
 * Reports code 35, passing its single message as both custom and foreign text.
 */
package br.com.obnelia.pagseguro.plugpag

class SolvingReversalPendingEvent(
    customMessage: String = "VERIFICANDO PENDENCIAS DE DESFAZIMENTO"
): PlugPagEventData(
    primaryCode = 35,
    customMessage = customMessage,
    foreignMessage = customMessage
)
