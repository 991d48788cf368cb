/*
 * Declares an event that passes 27 and default table-download messages to PlugPagEventData.
 */
package br.com.obnelia.pagseguro.plugpag

public class DownloadTablesEvent(
    customMessage: String = "BAIXANDO CARGA DE TABELAS",
    foreignMessage: String = "DOWNLOADING TABLE LOADS"
) : PlugPagEventData(27, customMessage, foreignMessage)
