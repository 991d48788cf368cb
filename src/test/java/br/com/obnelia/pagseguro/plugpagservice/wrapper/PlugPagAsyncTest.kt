/*
 * Exercises the listener-based variants of PlugPag. Each call returns at once and answers its
 * listener later, and the test blocks on an Outcome until that answer arrives. Two recording
 * listeners cover the long operations: Payment for sales and voids, and Activation for activation
 * and deactivation. Short calls use inline listeners that push their single answer into an
 * Outcome. Success and error paths both end in the same Outcome, so a test reads whichever answer
 * came and asserts on it; a listener that never answers makes get fail after ten seconds.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

import br.com.obnelia.pagseguro.lib.commonui.common.model.PlugPagStyleData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagCmdExchangeResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagAPDUCmdExchangeListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagAbortListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagActivationListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagInstallmentsListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagIsActivatedListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagLastTransactionListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagNFCListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagPaymentListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagSetStylesListener
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections

/** The async variants: each runs off the caller's thread and answers its listener. */
@RunWith(RobolectricTestRunner::class)
class PlugPagAsyncTest {

    /** Records a payment listener's calls, in order; done once a sale ends. */
    private class Payment : PlugPagPaymentListener {
        /**
         * Listener calls arrive on another thread, hence the synchronized list. The order of its
         * entries is exactly what the payment test asserts.
         */
        val calls: MutableList<String> = Collections.synchronizedList(mutableListOf())
        /**
         * Both onSuccess and onError set this, so waiting on it waits for the end of the sale
         * whatever the outcome.
         */
        val end = Outcome<PlugPagTransactionResult>()
        override fun onSuccess(result: PlugPagTransactionResult) { calls.add("success"); end.set(result) }
        override fun onError(result: PlugPagTransactionResult) { calls.add("error ${result.result}"); end.set(result) }
        /**
         * The !! assumes that every progress event in these flows carries a custom message.
         */
        override fun onPaymentProgress(eventData: PlugPagEventData) { calls.add(eventData.customMessage!!) }
        override fun onPrinterSuccess(printerResult: PlugPagPrintResult) { calls.add("printed") }
        override fun onPrinterError(printerResult: PlugPagPrintResult) { calls.add("print error") }
    }

    private class Activation : PlugPagActivationListener {
        val progress: MutableList<String?> = Collections.synchronizedList(mutableListOf())
        /**
         * Pairs which callback ran (true for success) with the result, so one Outcome serves both
         * paths.
         */
        val end = Outcome<Pair<Boolean, PlugPagInitializationResult>>()
        override fun onSuccess(result: PlugPagInitializationResult) = end.set(true to result)
        override fun onError(result: PlugPagInitializationResult) = end.set(false to result)
        override fun onActivationProgress(eventData: PlugPagEventData) { progress.add(eventData.customMessage) }
    }

    @Test
    fun paymentAndVoidReportProgressPrintAndResult() {
        val s = WithService()
        val pay = Payment()
        s.plugPag.doAsyncPayment(PlugPagPaymentData(PlugPag.TYPE_DEBITO, 700, 1, 1, "A1", true), pay)
        val sale = pay.end.get()
        // The receipt print is reported between the authorising message and the approval. The
        // final success callback comes last, after all progress.
        assertEquals(listOf("APROXIME, INSIRA OU PASSE O CARTÃO", "AUTORIZANDO...", "printed", "APROVADA", "success"), pay.calls)

        val void = Payment()
        // The void uses the code and id that the sale returned. Sending the same pair again is
        // refused with an already-voided message, and that refusal is delivered to onError rather
        // than thrown.
        s.plugPag.doAsyncVoidPayment(PlugPagVoidData(sale.transactionCode!!, sale.transactionId!!, false), void)
        assertEquals(0, void.end.get().result)
        val again = Payment()
        s.plugPag.doAsyncVoidPayment(PlugPagVoidData(sale.transactionCode!!, sale.transactionId!!, false), again)
        assertEquals("Transação já estornada", again.end.get().message)
    }

    @Test
    fun activationIsAuthenticatedAndDeactivation() {
        val s = WithService(activated = false)
        val bad = Activation()
        // A two-digit code is refused through onError, and the refusal's result carries the error
        // message.
        s.plugPag.doAsyncInitializeAndActivatePinpad(PlugPagActivationData("12"), bad)
        assertEquals(false to "Código de ativação inválido", bad.end.get().let { it.first to it.second.errorMessage })

        val good = Activation()
        s.plugPag.doAsyncInitializeAndActivatePinpad(PlugPagActivationData("123456"), good)
        assertEquals(true, good.end.get().first)
        // Progress reached only the good activation's listener, with the same single message the
        // synchronous call emits.
        assertEquals(listOf<String?>("ATIVANDO TERMINAL"), good.progress)
        val activated = Outcome<Boolean>()
        s.plugPag.asyncIsAuthenticated(object : PlugPagIsActivatedListener {
            override fun onIsActivated(isActivated: Boolean) = activated.set(isActivated)
            override fun onError(errorMessage: String) = activated.set(false)
        })
        assertEquals(true, activated.get())
        val off = Activation()
        s.plugPag.asyncDeactivate(PlugPagActivationData("123456"), off)
        assertEquals(true, off.end.get().first)
    }

    @Test
    fun aRefusedCallReachesOnError() {
        val s = WithService(activated = false)
        // With the app removed from the allowed list, the refusal arrives at onError with the
        // service's permission message instead of being thrown.
        s.service.allowedApps.clear()
        val error = Outcome<String>()
        s.plugPag.asyncIsAuthenticated(object : PlugPagIsActivatedListener {
            override fun onIsActivated(isActivated: Boolean) = error.set("answered $isActivated")
            override fun onError(errorMessage: String) = error.set(errorMessage)
        })
        assertEquals("App sem permissão para usar o serviço de pagamento", error.get())
    }

    @Test
    fun installmentsOfTooSmallAnAmountAreAnError() {
        val s = WithService()
        // Local helper that creates a new Outcome for each call. Every listener path writes a
        // string, so one assertion covers the plain list, the total-amount callback (written as
        // "?") and an error.
        fun installments(value: String) = Outcome<String>().also { out ->
            s.plugPag.asyncCalculateInstallments(value, object : PlugPagInstallmentsListener {
                override fun onCalculateInstallments(installments: Array<String>) = out.set(installments.joinToString())
                override fun onCalculateInstallmentsWithTotalAmount(installments: Array<PlugPagInstallment>) = out.set("?")
                override fun onError(errorMessage: String) = out.set(errorMessage)
            })
        }.get()

        // An amount of 1000 yields a single option, 2 x 5,00. An amount of 900 yields no option at
        // all, so onError answers with the message.
        assertEquals("2 x R$ 5,00", installments("1000"))
        assertEquals("Não foi possível calcular as parcelas", installments("900"))
    }

    @Test
    fun reprintsLastTransactionAndStyles() {
        val s = WithService()
        // A sale made synchronously is what the async last-approved query returns; the two are
        // matched by NSU.
        val sale = s.pay()
        val last = Outcome<PlugPagTransactionResult>()
        s.plugPag.asyncGetLastApprovedTransaction(object : PlugPagLastTransactionListener {
            override fun onRequestedLastTransaction(result: PlugPagTransactionResult) = last.set(result)
            override fun onError(result: PlugPagTransactionResult) = last.set(result)
        })
        assertEquals(sale.nsu, last.get().nsu)

        // Both callbacks pass on the numeric result, so the assertion on 0 is what tells success
        // from failure.
        fun printer(out: Outcome<Int>) = object : PlugPagPrinterListener {
            override fun onError(result: PlugPagPrintResult) = out.set(result.result)
            override fun onSuccess(result: PlugPagPrintResult) = out.set(result.result)
        }
        val customer = Outcome<Int>()
        s.plugPag.asyncReprintCustomerReceipt(printer(customer))
        assertEquals(0, customer.get())
        val establishment = Outcome<Int>()
        s.plugPag.asyncReprintEstablishmentReceipt(printer(establishment))
        assertEquals(0, establishment.get())
        val styles = Outcome<Boolean>()
        // Default style data is accepted. onError maps to false, so a refusal fails the assertion.
        s.plugPag.asyncSetStyles(PlugPagStyleData(), object : PlugPagSetStylesListener {
            override fun onSetStylesFinished(success: Boolean) = styles.set(success)
            override fun onError(errorMessage: String) = styles.set(false)
        })
        assertEquals(true, styles.get())
    }

    @Test
    fun nfcCardAndApdu() {
        val s = WithService()
        fun nfc(out: Outcome<PlugPagNFCResult>) = object : PlugPagNFCListener {
            override fun onSuccess(result: PlugPagNFCResult) = out.set(result)
            override fun onError(result: PlugPagNFCResult) = out.set(result)
        }
        val written = Outcome<PlugPagNFCResult>()
        // Writes 16 bytes, each equal to 3, from block 1 to block 1. That matches PlugPagNFCTest,
        // where blocks 4 to 5 take 32 bytes. The read below returns the same bytes.
        s.plugPag.asyncWriteNFC(PlugPagNearFieldCardData(1, 1, ByteArray(16) { 3 }), nfc(written))
        assertEquals(PlugPag.NFC_RET_OK, written.get().result)
        val read = Outcome<PlugPagNFCResult>()
        s.plugPag.asyncReadNFC(PlugPagNearFieldCardData(1, 1), nfc(read))
        assertArrayEquals(ByteArray(16) { 3 }, read.get().data)
        val refused = Outcome<PlugPagNFCResult>()
        // A range whose start block comes after its end block is refused through onError. The
        // refusal carries the message and the code PP1027.
        s.plugPag.asyncReadNFC(PlugPagNearFieldCardData(2, 1), nfc(refused))
        assertEquals("Blocos inválidos" to "PP1027", refused.get().let { it.message to it.errorCode })

        val apdu = Outcome<PlugPagCmdExchangeResult>()
        // This two-byte command is sent without starting the reader first, and it comes back
        // through onError with an invalid-command message.
        s.plugPag.doAsyncApduCommand(byteArrayOf(0, 0xA4.toByte()), 2, object : PlugPagAPDUCmdExchangeListener {
            override fun onSuccess(result: PlugPagCmdExchangeResult) = apdu.set(result)
            override fun onError(result: PlugPagCmdExchangeResult) = apdu.set(result)
        })
        assertEquals("Comando inválido", apdu.get().errorMessage)
        val aborted = Outcome<Boolean>()
        // Aborting NFC after the operations above have finished still reports the abort as
        // requested.
        s.plugPag.asyncAbortNFC(object : PlugPagAbortListener {
            override fun onAbortRequested(abortRequested: Boolean) = aborted.set(abortRequested)
            override fun onError(errorMessage: String) = aborted.set(false)
        })
        assertEquals(true, aborted.get())
    }
}
