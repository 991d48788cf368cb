/*
 * Checks the printing paths: the sale's receipt and the reprints reaching the printer listener, an
 * image file sent to the printer, receipts by SMS, style data, and the print-action listener that
 * decides how the customer copy is delivered. The service records every printed text and every SMS
 * in lists, and the assertions read those lists for what arrived and in what order.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

import android.os.Looper
import br.com.obnelia.pagseguro.lib.commonui.common.model.PlugPagStyleData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagPrintActionListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.plugpagservice.PaymentServiceStandIn
import java.io.File

/** Receipts and the terminal's printer. */
@RunWith(RobolectricTestRunner::class)
class PlugPagPrintingTest {

    @Test
    fun reprintsGoToThePrinterAndItsListener() {
        val s = WithService()
        val printed = mutableListOf<Int>()
        // The listener is set before the sale, so the sale's own receipt print is counted along
        // with the two reprints.
        s.plugPag.setPrinterListener(object : PlugPagPrinterListener {
            override fun onError(result: PlugPagPrintResult) { printed.add(result.result) }
            override fun onSuccess(result: PlugPagPrintResult) { printed.add(result.result) }
        })
        val sale = s.pay()

        assertEquals(0, s.plugPag.reprintStablishmentReceipt().result)
        assertEquals(0, s.plugPag.reprintCustomerReceipt().result)
        assertEquals(listOf(0, 0, 0), printed) // the sale's copy and the two reprints
        // Index 2 is the customer reprint, the last print. Its text starts with the copy label and
        // ends with the sale's transaction code.
        assertTrue(s.service.printed[2].startsWith("VIA CLIENTE") && s.service.printed[2].endsWith(sale.transactionCode!!))
    }

    @Test
    fun printsAnImageFile() {
        val s = WithService()
        // Any 300 bytes will do, because the recorded print line carries only the file name and
        // the byte count.
        val file = File(s.app.filesDir, "logo.png").apply { writeBytes(ByteArray(300)) }

        assertEquals(0, s.plugPag.printFromFile(PlugPagPrinterData(file.path, 4, 70)).result)
        assertEquals("[imagem logo.png, 300 bytes]", s.service.printed.last())
    }

    @Test
    fun thePrintActionListenerDecidesTheCustomerReceipt() {
        val s = WithService()
        val asked = mutableListOf<String?>()
        // Once this listener is set, the sale reports its transaction code to it, and the customer
        // copy goes by whatever action doPrintAction chooses.
        val result = s.plugPag.setPrintActionListener(object : PlugPagPrintActionListener {
            override fun onPrintActionRequested(transactionCode: String?) { asked.add(transactionCode) }
        })
        assertEquals(0, result.result)

        val sale = s.pay()
        // The callback arrives through the main looper, and idling the looper runs it before asked
        // is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(sale.transactionCode), asked)
        // The SMS action, given a number, sends the customer copy as an SMS whose text starts with
        // that number and a colon.
        s.plugPag.doPrintAction(PaymentServiceStandIn.ACTION_SMS, "11987654321")
        s.plugPag.isServiceBusy() // the service answers in order: the print action is done
        assertTrue(s.service.sms.single().startsWith("11987654321: VIA CLIENTE"))
        // Only one text reached the printer; the customer copy went by SMS.
        assertEquals(1, s.service.printed.size)
    }

    @Test
    fun receiptGoesBySms() {
        val s = WithService()
        val sale = s.pay()
        assertTrue(s.plugPag.sendReceiptSMS(PlugPagReceiptSMSData("11987654321", sale.transactionCode!!, sale.transactionId!!)))
        assertEquals(1, s.service.sms.size)
    }

    @Test
    fun styleDataIsTakenByTheService() {
        assertTrue(WithService().plugPag.setStyleData(PlugPagStyleData(headTextColor = 0xFFFFFF)))
    }
}
