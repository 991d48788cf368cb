/*
 * Checks that an abort request ends a sale that is waiting for a card. The helper starts the sale
 * on its own thread and returns only after the service's first event reaches the event listener,
 * so every abort arrives while the sale is still running. Each test then aborts, either directly
 * or through a listener, and reads the sale's future to see the aborted result.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagAbortListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagPaymentListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Abort of the operation running on the service. */
@RunWith(RobolectricTestRunner::class)
class PlugPagAbortTest {

    /** Starts a sale the customer never pays, and waits until the service waits for the card. */
    private fun waitingSale(s: WithService) = CountDownLatch(1).let { waiting ->
        s.service.customerDelayMs = 60_000
        // The customer delay above is far longer than any wait in these tests, so the sale stays
        // blocked until the abort ends it. The first event marks the moment the service is waiting
        // for the card.
        s.plugPag.setEventListener(object : PlugPagEventListener {
            override fun onEvent(data: PlugPagEventData) = waiting.countDown()
        })
        // pay blocks until the sale ends, so it runs on another thread. The future returned here
        // yields the sale's final result, and the tests wait at most 10 seconds for it.
        Executors.newSingleThreadExecutor().submit<PlugPagTransactionResult> { s.pay() }
            .also { assertTrue(waiting.await(10, TimeUnit.SECONDS)) }
    }

    @Test
    fun abortStopsTheSaleRunning() {
        val s = WithService()
        val sale = waitingSale(s)
        assertTrue(s.plugPag.isServiceBusy())

        assertEquals(PlugPag.RET_OK, s.plugPag.abort().result)
        // The sale does not end as an ordinary payment error: it carries the abort code and the
        // service's cancellation message.
        assertEquals("OPERAÇÃO CANCELADA" to PlugPag.OPERATION_ABORTED, sale.get(10, TimeUnit.SECONDS).let { it.message to it.result })
    }

    @Test
    fun asyncAbortReportsTheRequest() {
        val s = WithService()
        val sale = waitingSale(s)
        val aborted = Outcome<Boolean>()
        s.plugPag.asyncAbort(object : PlugPagAbortListener {
            override fun onAbortRequested(abortRequested: Boolean) = aborted.set(abortRequested)
            override fun onError(errorMessage: String) = aborted.set(false)
        })

        // The listener only confirms that the abort was requested, so the sale's own result is
        // still checked to be OPERATION_ABORTED.
        assertEquals(true, aborted.get())
        assertEquals(PlugPag.OPERATION_ABORTED, sale.get(10, TimeUnit.SECONDS).result)
    }
}
