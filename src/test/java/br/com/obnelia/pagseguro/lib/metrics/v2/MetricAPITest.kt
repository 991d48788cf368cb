/*
 * Tests recordEvent of the second metrics API against MetricsV2TestHost's DAO and remote config. A
 * recorded DTO becomes a stored Metric with app, device and session fields, and it schedules the
 * send and clean works. A failed write does not block later ones, and the remote switch drops
 * metrics on the P2_B model only. Storage happens on the API's collector coroutine, so tests poll
 * the DAO list.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2

import androidx.work.WorkInfo
import androidx.work.WorkManager
import br.com.obnelia.pagseguro.lib.metrics.v2.extension.toHashMap
import br.com.obnelia.pagseguro.lib.metrics.v2.model.Metric
import br.com.obnelia.pagseguro.lib.metrics.v2.model.MetricDto
import br.com.obnelia.pagseguro.lib.metrics.v2.sessionId.SessionIdManager
import br.com.obnelia.pagseguro.lib.model.DeviceInformation
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = [MetricsV2TestHost.PACKAGE])
class MetricAPITest {

    private val context = MetricsV2TestHost.start()

    /**
     * single() requires exactly one work request under the unique name.
     */
    private fun workState(name: String) =
        WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get().single().state

    /** The store is written from the API's collector coroutine: waits for the given count. */
    private fun awaitStored(count: Int): List<Metric> {
        // Polls every 10 ms for up to 5 seconds and returns the list as it stands, even if short,
        // leaving the count check to the caller.
        val until = System.currentTimeMillis() + 5_000
        while (MetricsV2TestHost.dao.metrics.size < count && System.currentTimeMillis() < until) Thread.sleep(10)
        return MetricsV2TestHost.dao.metrics
    }

    @Test
    fun recordEventStoresTheMetricWithItsAttributesAndSchedulesSendingAndCleaning() = runBlocking {
        MetricAPI.getInstance().recordEvent(
            MetricDto("TAP_ON_PIX_WALLET_SELECT", hashMapOf("ID_TRANSACTION" to "42", "wallet_selected" to "PIX"))
        )

        val metric = awaitStored(1).single()
        assertEquals("TAP_ON_PIX_WALLET_SELECT", metric.name)
        // The attributes are stored encoded and read back through toHashMap, so both entries must
        // survive the round trip.
        assertEquals(mapOf("ID_TRANSACTION" to "42", "wallet_selected" to "PIX"), metric.attributes.toHashMap())
        assertTrue(metric.sendToNewRelic)
        assertEquals(context.packageName, metric.appName)
        assertEquals(DeviceInformation.model, metric.model)
        assertEquals(SessionIdManager.getUniqueSessionId(), metric.sessionId)
        assertTrue(metric.timeStamp > 0)
        assertEquals(WorkInfo.State.ENQUEUED, workState("SendPSMetricWorkerV2"))
        assertEquals(WorkInfo.State.ENQUEUED, workState("CleanPSMetricWorkerV2"))
    }

    @Test
    fun aMetricThatFailsToBeStoredDoesNotStopTheNextOnes() = runBlocking {
        // The DAO's next write fails, and the API must keep consuming events after that.
        MetricsV2TestHost.dao.failingWrites = 1
        val api = MetricAPI.getInstance()
        api.recordEvent(MetricDto("LOST", hashMapOf()))
        api.recordEvent(MetricDto("KEPT", hashMapOf()))

        assertEquals(listOf("KEPT"), awaitStored(1).map { it.name })
    }

    @Test
    fun theRemoteSwitchDropsMetricsAndStopsSendingOnSmartposOnly() = runBlocking {
        // Switches the library off through remote config; on the phone model, the next event is
        // still recorded and its send work stays enqueued.
        MetricsV2TestHost.remoteConfig().edit().putBoolean("isLibEnabled", false).commit()
        val api = MetricAPI.getInstance()
        api.recordEvent(MetricDto("ON_PHONE", hashMapOf()))
        assertEquals(WorkInfo.State.ENQUEUED, workState("SendPSMetricWorkerV2"))

        // With the P2_B model the switch applies: its metric is dropped and the send work is
        // cancelled.
        DeviceInformation.model = "P2_B"
        api.recordEvent(MetricDto("ON_SMARTPOS", hashMapOf()))
        assertEquals(WorkInfo.State.CANCELLED, workState("SendPSMetricWorkerV2"))
        DeviceInformation.model = ""
        api.recordEvent(MetricDto("ON_PHONE_AGAIN", hashMapOf()))

        awaitStored(2)
        // Only the two metrics recorded on the phone model are stored, in order.
        assertEquals(listOf("ON_PHONE", "ON_PHONE_AGAIN"), MetricsV2TestHost.dao.metrics.map { it.name })
    }
}
