/*
 * Drives each metrics API (payment service, tech activation, terminal service, onboarding) through
 * recordEvent, then reads the SQLite file directly to see how the events were grouped. The APIs
 * store events from a collector coroutine, so each check first polls with awaitCount or idOf until
 * the rows appear. A start event opens a group, and later events are stored under that start's id,
 * which the queries follow. A random mark goes into each start so that queries match only the rows
 * of the current test.
 */
package br.com.obnelia.pagseguro.lib.metrics

import br.com.obnelia.pagseguro.lib.metrics.MetricsTestStart.awaitCount
import br.com.obnelia.pagseguro.lib.metrics.MetricsTestStart.count
import br.com.obnelia.pagseguro.lib.metrics.MetricsTestStart.text
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.OnboardingMetricAPI
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.AppInformationOnboarding
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.activation.OnboardingActivationResultMetric
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.activation.OnboardingActivationStartMetric
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.buttons.OnboardingButtonsMetricEvent
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.tutorial.OnboardingTutorialMetricPermissions
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.PlugPagMetricAPI
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation.TechActivationMetricResult
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation.TechActivationMetricStart
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation.TechActivationMetricStep
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation.TechActivationMetricUserProfile
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.PlugPagServiceMetricAPI
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.AppInformation
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricPolling
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricPrint
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricResult
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricStart
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricStep
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricTerminalError
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricUpdate
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.TerminalServiceMetricAPI
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.AppInformationTerminalService
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.beep.BeepResultMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.beep.BeepStartMetric
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class MetricApisTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own UUID. It is
     * passed as the user reference, application code, service name or activation code of the start
     * events.
     */
    private val mark = UUID.randomUUID().toString()

    @Before
    fun start() {
        // Must come before any getInstance call: it starts the library on first use and gives each
        // test a new test WorkManager.
        MetricsTestStart.start()
    }

    @Test
    fun paymentMetricsAreStoredUnderOnePayment() {
        val api = PlugPagServiceMetricAPI.getInstance()
        // The order matters: every event after the start joins the payment that the last start
        // opened.
        runBlocking {
            api.recordEvent(paymentStart(mark))
            api.recordEvent(PaymentMetricUpdate("WAITING_CARD", 0, "Insert the card"))
            api.recordEvent(PaymentMetricStep("CARD_READ"))
            api.recordEvent(PaymentMetricTerminalError(batteryLevel = 0.8, ppError = 0))
            api.recordEvent(PaymentMetricResult(amountTransactionResult = "1000", result = 0, nsu = "123"))
            api.recordEvent(PaymentMetricPrint(0, "", "", 0, "", "", "", "CUSTOMER", false, true))
            api.recordEvent(PaymentMetricPolling(1, 2, 3, 4, "done"))
        }
        // Polling was recorded last, so once its row exists the earlier events are counted without
        // waiting.
        val idPayment = paymentOf(mark)
        awaitCount(1, "SELECT count(*) FROM TablePaymentMetricPolling WHERE idPayment = ?", idPayment)
        listOf("Update", "Step", "TerminalError", "Result", "Print").forEach {
            assertEquals(it, 1, count("SELECT count(*) FROM TablePaymentMetric$it WHERE idPayment = ?", idPayment))
        }
        // Both send flags are 1 because nothing has been sent yet, so the metric is still pending
        // for New Relic and for Firebase.
        assertEquals(
            "PPS_PAYMENT 1 1",
            text(
                "SELECT metricType || ' ' || sendToNewRelic || ' ' || sendToFirebase FROM TableMetricData " +
                    "JOIN TablePaymentMetricData USING (idMetric) WHERE idPayment = ?", idPayment
            )
        )
    }

    @Test
    fun aNewPaymentStartOpensANewPayment() {
        val api = PlugPagServiceMetricAPI.getInstance()
        runBlocking {
            api.recordEvent(paymentStart(mark))
            // A second start with another reference must open a new payment rather than join the
            // first one's id.
            api.recordEvent(paymentStart("$mark-2"))
        }
        awaitCount(1, "SELECT count(*) FROM TablePaymentMetricStart WHERE userReference = ?", "$mark-2")
        assertNotEquals(paymentOf(mark), paymentOf("$mark-2"))
    }

    @Test
    fun techActivationMetricsAreStoredUntilTheirResult() {
        val api = PlugPagMetricAPI.getInstance()
        runBlocking {
            api.recordEvent(TechActivationMetricStart(mark))
            api.recordEvent(TechActivationMetricStep("CONNECTING"))
            api.recordEvent(TechActivationMetricUserProfile(true))
            api.recordEvent(TechActivationMetricResult("sim", "GPRS", "op", "tech", "SO-1", "2024-01-01", 0, null, null))
            // the result closed the activation: a step after it starts another one
            api.recordEvent(TechActivationMetricStep("AFTER"))
        }
        // The activation's id comes from its start row, found by the mark passed as application
        // code.
        val id = idOf("SELECT idTechActivation FROM TableTechActivationMetricStart WHERE applicationCode = ?", mark)
        // The AFTER step must land under an activation other than the first, because the result
        // closed that one.
        awaitCount(1, "SELECT count(*) FROM TableTechActivationMetricStep WHERE techActivationStep = 'AFTER' AND idTechActivation != ?", id)
        // Exactly one of each sits under the first activation, which shows the later step did not
        // join it.
        listOf("Step", "UserProfile", "Result").forEach {
            assertEquals(it, 1, count("SELECT count(*) FROM TableTechActivationMetric$it WHERE idTechActivation = ?", id))
        }
        // One TableMetricData row, typed PP_TECH_ACTIVATION, stands for the whole activation.
        assertEquals("PP_TECH_ACTIVATION", text("SELECT metricType FROM TableMetricData JOIN TableTechActivationMetricData USING (idMetric) WHERE idTechActivation = ?", id))
    }

    @Test
    fun terminalServiceMetricsAreStoredPerCommand() {
        val api = TerminalServiceMetricAPI.instance
        runBlocking {
            api.recordEvent(BeepStartMetric(mark, "BEEP", appInformation = AppInformationTerminalService(1L, "1.0", "2.0", "app", "3.0")))
            api.recordEvent(BeepResultMetric(timeout = 5, beepDuration = 200, beepFrequency = "1000", result = 0))
        }
        val id = idOf("SELECT idBeepCommand FROM TableBeepStartMetric WHERE operationServiceName = ?", mark)
        // Matching on beepDuration 200 shows the result's fields were stored under the command
        // that the start opened.
        awaitCount(1, "SELECT count(*) FROM TableBeepResultMetric WHERE idBeepCommand = ? AND beepDuration = 200", id)
        assertEquals("TS_BEEP", text("SELECT metricType FROM TableMetricData JOIN TableBeepMetricData USING (idMetric) WHERE idBeepCommand = ?", id))
    }

    @Test
    fun onboardingMetricsAreStoredPerKind() {
        val api = OnboardingMetricAPI.getInstance()
        val app = AppInformationOnboarding(1L, "app", "SN", "MODEL", "1.0")
        runBlocking {
            api.recordEvent(OnboardingActivationStartMetric(mark, "activation", "CODE", app))
            api.recordEvent(OnboardingActivationResultMetric("OK", null, null))
            api.recordEvent(OnboardingButtonsMetricEvent(mark, "primary", appInformation = app))
            api.recordEvent(OnboardingButtonsMetricEvent(mark, "secondary", appInformation = app))
            api.recordEvent(OnboardingTutorialMetricPermissions(true, app))
        }
        // The activation start and its result form one command, keyed by idActivationCommand and
        // found through the mark given as activation code.
        val activation = idOf("SELECT idActivationCommand FROM TableActivationStartMetric WHERE activationCode = ?", mark)
        awaitCount(1, "SELECT count(*) FROM TableActivationResultMetric WHERE idActivationCommand = ?", activation)
        // button events keep one id: one metric holds both
        awaitCount(2, "SELECT count(*) FROM TableButtonsMetricEvent WHERE buttonName = ?", mark)
        // A distinct count of 1 shows that both button events share one idButtonsCommand.
        assertEquals(1, count("SELECT count(DISTINCT idButtonsCommand) FROM TableButtonsMetricEvent WHERE buttonName = ?", mark))
        // The tutorial event gets its own OB_TUTORIAL metric row, created after the activation's,
        // as its greater idMetric shows.
        awaitCount(1, "SELECT count(*) FROM TableMetricData WHERE metricType = 'OB_TUTORIAL' AND idMetric > " +
            "(SELECT idMetric FROM TableActivationMetricData WHERE idActivationCommand = ?)", activation)
    }

    companion object {
        /**
         * Only the reference varies; every other field is a fixed sample value.
         */
        fun paymentStart(reference: String) = PaymentMetricStart(
            1, 1000, 1, 1, reference, true, 10, false,
            AppInformation("1.0", "2.0", "app", 3, "4.0"), "app", "1.0"
        )

        /**
         * Waits until the start with this userReference is stored, then returns the payment id it
         * opened.
         */
        fun paymentOf(reference: String): String =
            idOf("SELECT idPayment FROM TablePaymentMetricStart WHERE userReference = ?", reference)

        /** The id of the one row [sql] finds, once the API's collector has stored it. */
        fun idOf(sql: String, vararg args: String): String {
            // Wrapping sql as a subquery counts its rows, so this waits for exactly one match; two
            // matches fail once the wait runs out.
            awaitCount(1, "SELECT count(*) FROM ($sql)", *args)
            // Exactly one row was counted, so a row is there; a NULL id in it would still throw
            // here.
            return text(sql, *args)!!
        }
    }
}
