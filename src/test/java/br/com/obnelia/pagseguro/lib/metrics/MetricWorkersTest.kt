/*
 * Runs each worker of the first metrics version directly on commands recorded through the APIs,
 * then checks the database and the collector. A test records a command and calls age so the
 * senders treat it as old enough. It then runs one worker with runWorker and reads the two send
 * flags of the metric row: 1 means still to send to that tool, 0 means sent, and null means the
 * row was deleted. Events sent to New Relic reach MetricsTestStart.collector, and the tests pick
 * their event out by a field holding the mark or the command id.
 */
package br.com.obnelia.pagseguro.lib.metrics

import androidx.work.ListenableWorker.Result
import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.metrics.MetricsTestStart.age
import br.com.obnelia.pagseguro.lib.metrics.MetricsTestStart.awaitCount
import br.com.obnelia.pagseguro.lib.metrics.MetricsTestStart.collector
import br.com.obnelia.pagseguro.lib.metrics.MetricsTestStart.count
import br.com.obnelia.pagseguro.lib.metrics.MetricsTestStart.flags
import br.com.obnelia.pagseguro.lib.metrics.MetricsTestStart.runWorker
import br.com.obnelia.pagseguro.lib.metrics.MetricsTestStart.text
import br.com.obnelia.pagseguro.lib.metrics.MetricApisTest.Companion.idOf
import br.com.obnelia.pagseguro.lib.metrics.MetricApisTest.Companion.paymentOf
import br.com.obnelia.pagseguro.lib.metrics.MetricApisTest.Companion.paymentStart
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.PlugPagMetricAPI
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation.TechActivationMetricUserProfile
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.PlugPagServiceMetricAPI
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.dao.PlugPagServiceDao
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricResult
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricTerminalError
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.TerminalServiceMetricAPI
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.AppInformationTerminalService
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.led.LedResultMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.led.LedStartMetric
import br.com.obnelia.pagseguro.lib.metrics.database.dao.MetricAuditDao
import br.com.obnelia.pagseguro.lib.metrics.scheduler.cleaner.CleanMetricWorker
import br.com.obnelia.pagseguro.lib.metrics.scheduler.report.ReportMetricWorker
import br.com.obnelia.pagseguro.lib.metrics.scheduler.resolvingPending.ResolvingPendingWorker
import br.com.obnelia.pagseguro.lib.metrics.scheduler.sender.SendMetricWorker
import br.com.obnelia.pagseguro.lib.metrics.tool.report.AuditableLog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class MetricWorkersTest {

    private val mark = UUID.randomUUID().toString()
    /**
     * Fixed app information shared by every LED start; none of its values is asserted.
     */
    private val app = AppInformationTerminalService(1L, "1.0", "2.0", "app", "3.0")

    @Before
    fun start() {
        MetricsTestStart.start()
    }

    /** Records a LED command through the API; with [result] false it stays without its result. */
    private fun recordLed(result: Boolean = true, mark: String = this.mark): Pair<String, String> {
        val api = TerminalServiceMetricAPI.instance
        runBlocking {
            api.recordEvent(LedStartMetric(mark, "LED", appInformation = app))
            if (result) api.recordEvent(LedResultMetric(timeout = 1, led = "RED", result = 0))
        }
        // The mark is the operation service name, so this finds only the command opened by this
        // call; idOf waits for its start row.
        val id = idOf("SELECT idLedCommand FROM TableLedStartMetric WHERE operationServiceName = ?", mark)
        if (result) awaitCount(1, "SELECT count(*) FROM TableLedResultMetric WHERE idLedCommand = ?", id)
        // Returns the command id and the id of the single metric row that holds it.
        return id to text("SELECT idMetric FROM TableLedMetricData WHERE idLedCommand = ?", id)!!
    }

    @Test
    fun sendWorkerHandsPendingMetricsToBothToolsAndMarksThemSent() {
        val (idLed, idMetric) = recordLed()
        age()

        // doWork is called directly, so the value is the worker's own result, not a WorkManager
        // state.
        assertEquals(Result.success(), runWorker(SendMetricWorker::class.java))

        // "00": nothing is left to send to either New Relic or Firebase.
        assertEquals("00", flags(idMetric))
        // The New Relic event carries the LED command id as ID_TRANSACTION and the LED colour
        // under TS_LED.
        val event = collector.events.single { it.optString("ID_TRANSACTION") == idLed }
        assertEquals("LIB_METRICS", event.getString("eventType"))
        assertEquals("LED_METRICS", event.getString("name"))
        assertEquals("RED", event.getString("TS_LED"))
        // Each tool logs what it sent in TableMetricAudit: New Relic under the metric name,
        // Firebase under LED_RESULT.
        assertTrue(count("SELECT count(*) FROM TableMetricAudit WHERE toolName = 'NewRelic' AND eventName = 'LED_METRICS'") >= 1)
        assertTrue(count("SELECT count(*) FROM TableMetricAudit WHERE toolName = 'Firebase' AND eventName = 'LED_RESULT'") >= 1)
    }

    @Test
    fun aPaymentNewRelicRefusesStaysPendingForNewRelicOnly() {
        val api = PlugPagServiceMetricAPI.getInstance()
        runBlocking {
            api.recordEvent(paymentStart(mark))
            api.recordEvent(PaymentMetricTerminalError(batteryLevel = 0.5))
            api.recordEvent(PaymentMetricResult(result = 0))
        }
        val idPayment = paymentOf(mark)
        awaitCount(1, "SELECT count(*) FROM TablePaymentMetricResult WHERE idPayment = ?", idPayment)
        age()
        // The collector was built with the test token, so an unknown token makes New Relic refuse
        // the event while Firebase still takes it.
        MetricsTestStart.newRelicToken("an-unknown-token")
        runWorker(SendMetricWorker::class.java)
        val idMetric = text("SELECT idMetric FROM TablePaymentMetricData WHERE idPayment = ?", idPayment)!!
        // "10": only New Relic is still to send.
        assertEquals("10", flags(idMetric))
        // The DAO's not-sent query still returns this payment, flagged for New Relic only.
        val pending = GlobalScope.get<PlugPagServiceDao>().selectAllPaymentMetricsNotSent().single { it.idPayment == idPayment }
        assertTrue(pending.sendToNewRelic)
        assertEquals(false, pending.sendToFirebase)
    }

    @Test
    fun resolveWorkerCompletesAMetricLeftWithoutItsResult() {
        val (idLed, _) = recordLed(result = false)
        age()

        // The worker writes a result row for the aged command, with operationName
        // FAKE_LED_OPERATION_NAME, so the command counts as complete.
        runWorker(ResolvingPendingWorker::class.java)

        assertEquals("FAKE_LED_OPERATION_NAME", text("SELECT operationName FROM TableLedResultMetric WHERE idLedCommand = ?", idLed))
        // Once completed, the command is among those the DAO still has to send.
        assertTrue(GlobalScope.get<br.com.obnelia.pagseguro.lib.metrics.api.terminalService.dao.TerminalServiceDao>()
            .selectAllLedMetricsNotSent().any { it.idLedCommand == idLed })
    }

    @Test
    fun cleanWorkerDeletesSentMetricsAndThoseWithNeitherStartNorResult() {
        val (_, sent) = recordLed()
        // Only the command recorded before the send run is aged and sent; the one recorded after
        // it keeps both flags.
        age()
        runWorker(SendMetricWorker::class.java)
        val pending = recordLed(result = false, mark = "$mark-pending").second
        // A user profile recorded with no start before it; the query below waits until it is
        // stored with a metric row but no start row.
        runBlocking { PlugPagMetricAPI.getInstance().recordEvent(TechActivationMetricUserProfile(true)) }
        awaitCount(1, "SELECT count(*) FROM TableTechActivationMetricUserProfile WHERE idTechActivation NOT IN (SELECT idTechActivation FROM TableTechActivationMetricStart) AND idTechActivation IN (SELECT idTechActivation FROM TableTechActivationMetricData JOIN TableMetricData USING (idMetric))")

        assertEquals(Result.success(), runWorker(CleanMetricWorker::class.java))

        // null means the sent metric's row is gone.
        assertNull(flags(sent))
        // "11": a pending command without its result is kept by the cleaner.
        assertEquals("11", flags(pending))
        assertEquals(0, count("SELECT count(*) FROM TableTechActivationMetricUserProfile WHERE idTechActivation NOT IN (SELECT idTechActivation FROM TableTechActivationMetricStart) AND idTechActivation IN (SELECT idTechActivation FROM TableTechActivationMetricData JOIN TableMetricData USING (idMetric))"))
    }

    @Test
    fun reportWorkerSendsEachToolItsCountsOfPastDaysAndForgetsThem() {
        val audit = GlobalScope.get<MetricAuditDao>()
        // Two audit rows dated on a past day and one with the default date; only past days are
        // reported.
        repeat(2) { audit.insert(AuditableLog("NewRelic", mark, "2020-01-01")) }
        audit.insert(AuditableLog("NewRelic", mark))

        assertEquals(Result.success(), runWorker(ReportMetricWorker::class.java))

        // The report event carries the mark as EVENT_NAME and counts the two past-day rows.
        val report = collector.events.single { it.optString("EVENT_NAME") == mark }
        assertEquals("DAILY_REPORT_METRIC", report.getString("name"))
        assertEquals("2020-01-01", report.getString("EVENT_DATE"))
        assertEquals("2", report.getString("NUMBER_OF_EVENTS"))
        // The two reported rows are deleted, leaving only the row with the default date.
        assertEquals(1, count("SELECT count(*) FROM TableMetricAudit WHERE eventName = ?", mark))
    }
}
