/*
 * Runs one report pass: it reads unsent daily-report rows, wraps each as a DailyReportMetricDto
 * and dispatches them. The shared callback deletes a row from the audit once its tool has taken
 * it.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler.report

import br.com.obnelia.pagseguro.lib.metrics.dispatcher.MetricDispatcher
import br.com.obnelia.pagseguro.lib.metrics.extension.dispatch
import br.com.obnelia.pagseguro.lib.metrics.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.remoteconfig.RemoteConfig

/**
 * Sends, for every day before today, each tool the count of each event it took; a count the tool
 * took is removed from the audit.
 */
internal object ReportSender {

    /**
     * This one callback object holds no state of its own and serves every run.
     */
    private val callback = object : MetricDispatcher.MetricSendCallback<DailyReportMetricDto> {
        override fun onMetricSendToNewRelic(metric: DailyReportMetricDto) = remove(metric)

        override fun onMetricSendToFirebase(metric: DailyReportMetricDto) = remove(metric)

        // The row to delete is identified by the tool, event name and date of the report that was
        // sent.
        private fun remove(metric: DailyReportMetricDto) = with(metric.report) {
            MetricReportCallbackAuditDaoFactory().removeDailyReport(toolName, eventName, eventDate)
        }
    }

    fun send() {
        Logger.log("Starting a ReportSender.")
        // Checked before any database read, so nothing is selected or sent while workers are
        // disabled.
        if (!RemoteConfig.isWorkersEnabled) {
            Logger.log("The LibMetrics was disabled. Nothing to do.")
            return
        }
        // With no unsent rows, the map yields an empty list.
        ReportSenderAuditDaoFactory().selectAllDailyReportNotSend().map(::DailyReportMetricDto).dispatch(callback)
        Logger.log("Finishing ReportSender.")
    }
}
