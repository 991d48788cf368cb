/*
 * Runs the second version's send and clean workers over metrics put straight into the host DAO,
 * then checks the JSON events the collector received. store builds a metric whose attributes carry
 * ID_TRANSACTION 42, with a fixed timestamp. send runs SendMetricWorker with a chosen run attempt
 * count. sendToNewRelic true means the metric is still pending for New Relic, and delivery sets it
 * to false.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2

import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import br.com.obnelia.pagseguro.lib.metrics.v2.model.Metric
import br.com.obnelia.pagseguro.lib.metrics.v2.scheduler.cleaner.CleanMetricWorker
import br.com.obnelia.pagseguro.lib.metrics.v2.scheduler.sender.SendMetricWorker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = [MetricsV2TestHost.PACKAGE])
class MetricWorkersTest {

    private val context = MetricsV2TestHost.start()
    private val dao = MetricsV2TestHost.dao
    private val events = MetricsV2TestHost.collector.events

    private fun store(name: String, sendToNewRelic: Boolean = true) = Metric().apply {
        this.name = name
        this.attributes = "1{ID_TRANSACTION=:=42}"
        this.timeStamp = 1_700_000_000_000
        this.sendToNewRelic = sendToNewRelic
    }.also { dao.metrics += it }

    private fun send(runAttemptCount: Int = 0) = runBlocking {
        // The run attempt count reaches the worker as its retry number; only the switched-off test
        // sets it.
        TestListenableWorkerBuilder<SendMetricWorker>(context).setRunAttemptCount(runAttemptCount).build().doWork()
    }

    @Test
    fun theSendWorkerDeliversPendingMetricsToNewRelicAndMarksThemSent() {
        val pending = store("TAP_ON_PIX_ON_CANCEL")
        val local = store("PAYMENT_LOCAL")
        store("ALREADY_SENT", sendToNewRelic = false)

        // Of the two pending metrics only TAP_ON_PIX_ON_CANCEL is delivered: PAYMENT_LOCAL stays
        // pending and ALREADY_SENT is skipped.
        assertEquals(ListenableWorker.Result.success(), send())

        val event = events.single()
        assertEquals("TAP_ON_PIX_ON_CANCEL", event.getString("name"))
        assertEquals("LIB_METRICS_V2", event.getString("eventType"))
        assertEquals("42", event.getString("ID_TRANSACTION"))
        // The stored timestamp goes out as a string of milliseconds, and the metric's id as
        // METRIC_ID.
        assertEquals("1700000000000", event.getString("TIMESTAMP"))
        assertEquals(pending.id, event.getString("METRIC_ID"))
        // On the host's default connection the type is Wi-Fi and NETWORK_TYPE is left out.
        assertEquals("CONNECTION_TYPE_WIFI", event.getString("CONNECTION_TYPE"))
        assertFalse(event.has("NETWORK_TYPE"))
        assertFalse(pending.sendToNewRelic)
        assertTrue(local.sendToNewRelic)
    }

    @Test
    fun onMobileDataTheEventAlsoTellsTheNetworkGeneration() {
        // Over a cellular transport with LTE data, the event reports CONNECTION_TYPE_GPRS and a
        // NETWORK_TYPE of 4G.
        MetricsV2TestHost.connectVia(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(MetricsV2TestHost.context.getSystemService(TelephonyManager::class.java))
            .setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        store("TAP_ON_PIX_ON_NFC_DETECTED")

        send()

        assertEquals("CONNECTION_TYPE_GPRS", events.single().getString("CONNECTION_TYPE"))
        assertEquals("4G", events.single().getString("NETWORK_TYPE"))
    }

    @Test
    fun switchedOffOrRetriedSendingLeavesMetricsPending() {
        val pending = store("TAP_ON_PIX_ERROR")
        MetricsV2TestHost.remoteConfig().edit().putBoolean("isWorkersEnabled", false).commit()
        // With the workers switched off, the run succeeds and sends nothing.
        assertEquals(ListenableWorker.Result.success(), send())

        MetricsV2TestHost.remoteConfig().edit().putBoolean("isWorkersEnabled", true)
            .putBoolean("isNewRelicSendMetricEnabled", false).commit()
        // With workers on but New Relic sending off, the run again succeeds without sending.
        assertEquals(ListenableWorker.Result.success(), send())

        MetricsV2TestHost.remoteConfig().edit().clear().commit()
        // With the config cleared and a run attempt count of 1, the worker returns failure.
        assertEquals(ListenableWorker.Result.failure(), send(runAttemptCount = 1))

        assertTrue(events.isEmpty())
        // Through all three runs the metric stays pending and no event reaches the collector.
        assertTrue(pending.sendToNewRelic)
    }

    @Test
    fun theCleanWorkerDeletesSentMetricsAndKeepsLocalAndPendingOnes() = runBlocking {
        store("ALREADY_SENT", sendToNewRelic = false)
        store("PAYMENT_LOCAL", sendToNewRelic = false)
        store("TAP_ON_PIX_ON_RETRY")

        assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder<CleanMetricWorker>(context).build().doWork())

        // Only ALREADY_SENT is deleted: PAYMENT_LOCAL is kept although its flag is false, and the
        // pending metric is kept as well.
        assertEquals(listOf("PAYMENT_LOCAL", "TAP_ON_PIX_ON_RETRY"), dao.metrics.map { it.name })
    }
}
