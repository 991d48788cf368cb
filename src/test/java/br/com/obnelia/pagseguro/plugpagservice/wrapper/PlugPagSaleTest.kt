/*
 * Covers PlugPag calls around a sale other than the payment itself: the last approved sale and
 * card queries, instalment calculation, capabilities, the pre-authorization lifecycle and
 * sub-acquirer data. Each test runs on an activated WithService and chains calls so that one
 * result feeds the next. For example, a pre-authorization's code and id are reused to effectuate
 * or cancel it.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

import br.com.obnelia.pagseguro.plugpagservice.wrapper.exception.PlugPagException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sales beside the gateway's: queries, installments, capabilities, pre-authorizations, sub-acquirer. */
@RunWith(RobolectricTestRunner::class)
class PlugPagSaleTest {

    @Test
    fun theLastApprovedSaleAndTheCardCanBeQueried() {
        val s = WithService()
        val sale = s.pay(PlugPag.TYPE_CREDITO, 2500)

        val last = s.plugPag.getLastApprovedTransaction()
        assertEquals(sale.transactionCode, last.transactionCode)
        assertEquals(2500, last.amount)
        // doPayment has returned with the finished sale, so the service is no longer busy.
        assertFalse(s.plugPag.isServiceBusy())
        // The card data query answers with the BIN of the card used in the sale.
        assertEquals("555555", s.plugPag.getCardData().bin)
    }

    @Test
    fun installmentsAreComputedFromTheAmount() {
        val s = WithService()
        // With no instalment type given, 2000 gives two to four instalments of the amount divided,
        // so 2000 / 3 is shown as 6,67.
        assertArrayEquals(arrayOf("2 x R$ 10,00", "3 x R$ 6,67", "4 x R$ 5,00"), s.plugPag.calculateInstallments("2000"))

        val buyerPays = s.plugPag.calculateInstallments("2000", PlugPag.INSTALLMENT_TYPE_PARC_COMPRADOR)
        // With the buyer paying, four options are returned, and their totals rise from the plain
        // 2000 to 2119. The mapped list fixes both their count and their order.
        assertEquals(listOf(2000, 2040, 2080, 2119), buyerPays.map { it.total })
    }

    @Test
    fun capabilitiesAndRemoteConfiguration() {
        val s = WithService()
        assertTrue(s.plugPag.hasCapability(PlugPag.PLUGPAG_CDCVM))
        assertTrue(s.plugPag.hasSoftwareCapability(PlugPag.TYPE_PIX))
        // PIX is supported on its own, but debit with seller-paid instalments is not.
        assertFalse(s.plugPag.hasSoftwareCapability(PlugPag.TYPE_DEBITO, PlugPag.INSTALLMENT_TYPE_PARC_VENDEDOR))
        assertEquals(PlugPag.RET_OK, s.plugPag.updateRemoteConfig())
    }

    @Test
    fun preAuthorizationIsCreatedListedAndEffectuated() {
        val s = WithService()
        val card = s.plugPag.doPreAutoCreate(PlugPagPreAutoData(5000, 1, "HOTEL"))
        // One pre-authorization reads a card and the other is keyed in. The list returns them in
        // the order they were created.
        val keyed = s.plugPag.doPreAutoCreate(PlugPagPreAutoKeyingData(3000, 1, "4111111111111111", "123", "12/30"))
        assertEquals(listOf(card.transactionCode, keyed.transactionCode),
            s.plugPag.getPreAutoList().transactions.map { it.transactionCode })
        // A null query gives back the keyed pre-authorization, which was the last one created.
        assertEquals(keyed.transactionId, s.plugPag.getPreAutoData(null).transactionId)

        // Effectuating 4500 against the 5000 authorized charges 4500, the effectuated amount.
        val done = s.plugPag.doEffectuatePreAuto(PlugPagEffectuatePreAutoData(4500, card.transactionId!!, card.transactionCode!!))
        assertEquals(4500, done.amount)
        assertEquals(0, s.plugPag.doPreAutoCancel(keyed.transactionId!!, keyed.transactionCode!!).result)
        // Once one pre-authorization is effectuated and the other cancelled, the list is empty.
        assertTrue(s.plugPag.getPreAutoList().transactions.isEmpty())
        // After the cancellation the keyed data is gone. That is reported as the
        // MISSING_PREAUTO_CACHE result, not as an exception.
        assertEquals(PlugPag.MISSING_PREAUTO_CACHE,
            s.plugPag.getKeyedInPreAutoData(PlugPagPreAutoQueryData(keyed.transactionCode, null)).result)
    }

    @Test
    fun subAcquirerIsKeptUntilInvalidated() {
        val s = WithService()
        assertEquals(0, s.plugPag.initializeSubAcquirer(PlugPagSubAcquirerData("Loja do Bairro", "12345678000190")).result)
        assertTrue(s.plugPag.hasSubAcquirer())
        assertEquals("Loja do Bairro", s.plugPag.getSubAcquirerData().name)
        // invalidateSubAcquirer returns true. From then on, reading the data throws instead of
        // returning empty values.
        assertTrue(s.plugPag.invalidateSubAcquirer())
        assertFalse(s.plugPag.hasSubAcquirer())
        assertThrows(PlugPagException::class.java) { s.plugPag.getSubAcquirerData() }
    }
}
