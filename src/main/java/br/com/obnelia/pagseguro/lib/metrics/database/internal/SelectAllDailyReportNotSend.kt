/*
 * Holds one unsent count per event date, event name and tool.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

data class SelectAllDailyReportNotSend(
  val eventDate: String,
  val eventName: String,
  val toolName: String,
  val numberOfEvents: Long
)
