/*
 * Table-load recording event with code 28 and default messages.
 */
package br.com.obnelia.pagseguro.plugpag

class RecordTablesEvent internal constructor(
    customMessage: String = "GRAVANDO CARGA DE TABELAS",
    foreignMessage: String = "RECORDING TABLE LOADS"
) : PlugPagEventData(28, customMessage, foreignMessage)
