/*
 * Wraps the audit queries: insert turns an AuditableLog into one TableMetricAudit row, the report
 * select reads the grouped rows back as a list, and removeDailyReport deletes by tool, event and
 * date.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.dao

import br.com.obnelia.pagseguro.lib.metrics.database.internal.EventMetricDatabase
import br.com.obnelia.pagseguro.lib.metrics.database.internal.MetricAuditQueries
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectAllDailyReportNotSend
import br.com.obnelia.pagseguro.lib.metrics.tool.report.AuditableLog

/** The audit of sent events: one row per event a tool took, counted per day by the daily report. */
internal class MetricAuditDao(database: EventMetricDatabase) {
    private val metricAuditQueries: MetricAuditQueries = database.metricAuditQueries

    fun insert(log: AuditableLog) {
        metricAuditQueries.insertMetricAudit(log.toolName, log.eventName, log.eventDate)
    }

    /**
     * executeAsList runs the select at once and returns a snapshot list, which is empty when the
     * table holds no rows.
     */
    fun selectAllDailyReportNotSend(): List<SelectAllDailyReportNotSend> =
        metricAuditQueries.selectAllDailyReportNotSend().executeAsList()

    fun removeDailyReport(toolName: String, eventName: String, eventDate: String) {
        metricAuditQueries.removeDailyReport(toolName, eventName, eventDate)
    }
}
