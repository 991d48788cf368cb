/*
 * Reports code 36, passing its single message as both custom and foreign text.
 */
package br.com.obnelia.pagseguro.plugpag

class SolvingTablesEvent(
    customMessage: String = "VERIFICANDO PENDENCIAS DE CARGA DE TABELAS"
): PlugPagEventData(
    primaryCode = 36,
    customMessage = customMessage,
    foreignMessage = customMessage
)
