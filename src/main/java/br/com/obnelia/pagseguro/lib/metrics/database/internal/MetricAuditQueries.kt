/*
 * Declares the TableMetricAudit statements: an insert of one tool, event and date triple, a select
 * that reports the count per triple, and a delete by the same triple.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

internal interface MetricAuditQueries : Transacter {
  fun <T : Any> selectAllDailyReportNotSend(mapper: (
    eventDate: String,
    eventName: String,
    toolName: String,
    numberOfEvents: Long
  ) -> T): Query<T>
  fun selectAllDailyReportNotSend(): Query<SelectAllDailyReportNotSend>
  fun insertMetricAudit(toolName: String, eventName: String, eventDate: String)
  fun removeDailyReport(toolName: String, eventName: String, eventDate: String)
}
