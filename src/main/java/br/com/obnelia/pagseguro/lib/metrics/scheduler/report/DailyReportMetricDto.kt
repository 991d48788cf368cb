/*
 * Wraps one unsent daily-report row as a metric DTO aimed at exactly one tool. The row's toolName
 * sets the matching flag. Both generate methods return the same single DAILY_REPORT_METRIC event.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler.report

import br.com.obnelia.pagseguro.lib.metrics.api.common.dto.IMetricDto
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectAllDailyReportNotSend
import br.com.obnelia.pagseguro.lib.metrics.event.MetricEvent

/** How many [eventName] events one tool took on one day, reported to that same tool. */
internal class DailyReportMetricDto(val report: SelectAllDailyReportNotSend) : IMetricDto {

    /**
     * The match is exact and case-sensitive, so a toolName of "newrelic" or "Firebase " sets
     * neither flag.
     */
    override val sendToNewRelic: Boolean = report.toolName == NEW_RELIC

    override val sendToFirebase: Boolean = report.toolName == FIREBASE

    /**
     * Each call builds a new one-element list from the current report fields.
     */
    override fun generateNewRelicMetricEvents(): List<MetricEvent> = listOf(event())

    override fun generateFirebaseMetricEvents(): List<MetricEvent> = listOf(event())

    /**
     * numberOfEvents stays a Long in the attribute map; it is not converted to a string.
     */
    private fun event() = MetricEvent(
        EVENT_NAME_DAILY_REPORT,
        mapOf(
            "EVENT_DATE" to report.eventDate,
            "EVENT_NAME" to report.eventName,
            "TOOL_NAME" to report.toolName,
            "NUMBER_OF_EVENTS" to report.numberOfEvents
        )
    )

    companion object {
        const val EVENT_NAME_DAILY_REPORT = "DAILY_REPORT_METRIC"
        private const val NEW_RELIC = "NewRelic"
        private const val FIREBASE = "Firebase"
    }
}
