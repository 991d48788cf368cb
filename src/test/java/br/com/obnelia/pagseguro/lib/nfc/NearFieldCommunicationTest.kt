/*
 * Drives both NFC paths to a CustomerWallet that keeps what it receives. The phone path needs NFC
 * hardware and the NFC feature reported before getInstance, then an IsoDep from the wallet's tag
 * passed to setIsoDep. The SmartPOS path needs the model and a Context in GlobalScope, then
 * putCardInField, startNFC and detectNFC, whose cid addresses every APDU. Both paths check the
 * status word of each APDU and that the wallet ends up holding PIX. The @After hook clears the
 * card and the model, which are global.
 */
package br.com.obnelia.pagseguro.lib.nfc

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.nfc.tech.IsoDep
import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.model.DeviceInformation
import br.com.obnelia.pagseguro.lib.nfc.apdu.ApduCommand
import br.com.obnelia.pagseguro.lib.nfc.apdu.ApduObject
import br.com.obnelia.pagseguro.plugpag.libterminal.nfc.NFCManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNfcAdapter
import stubs.wallet.CustomerWallet
import stubs.wallet.ShadowWalletIsoDep

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWalletIsoDep::class])
class NearFieldCommunicationTest {

    @After
    fun takeThePhoneAway() {
        NFCManager.putCardInField(null)
        DeviceInformation.model = ""
    }

    @Test
    fun aPhoneReadsTheWalletThroughAndroidNfc() {
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val nfc = SmartphoneNearFieldCommunicationAPIImpl.getInstance(activity, activity) as SmartphoneNearFieldCommunicationAPIImpl
        assertTrue(nfc.hasNFC())
        nfc.startNFC()
        // startNFC must register this activity with the adapter; closeNFC later records it as
        // disabled.
        assertSame(activity, shadowOf(nfc.nfcAdapter).enabledActivity)

        val wallet = CustomerWallet(null, ApduCommand.AID_PAGBANK.code)
        // connect() comes first, since an IsoDep must be connected before it can transceive.
        nfc.setIsoDep(IsoDep.get(wallet.asTag(true)).apply { connect() })
        // The select goes first, then the Pix message, on the same IsoDep.
        assertArrayEquals(OK, nfc.sendAPDU(ApduObject.createSelectAidPagbank()))
        assertArrayEquals(OK, nfc.sendAPDU(ApduObject.createPagbankPixMessage(PIX)))
        assertEquals(PIX, wallet.pixCode())

        nfc.closeNFC()
        assertSame(activity, shadowOf(nfc.nfcAdapter).disabledActivity)
        // with no tag the channel answers nothing
        nfc.setIsoDep(null)
        // This gives an empty answer rather than an exception, unlike the SmartPOS path, which
        // throws once closed.
        assertEquals(0, nfc.sendAPDU(ApduObject.createSelectAidPagbank()).size)
    }

    @Test
    fun aSmartPosSendsTheNdefMessageInShortChunks() {
        DeviceInformation.model = "P2_B"
        // what InternalInitializer does at the app's start
        GlobalScope.singleton<Context> { RuntimeEnvironment.getApplication() }
        val nfc = SmartPOSNearFieldCommunicationAPIImpl.getInstance() as SmartPOSNearFieldCommunicationAPIImpl
        val wallet = CustomerWallet(ApduCommand.AID_GPAY.code, null)
        // The card is in the field before startNFC and detectNFC look for it.
        NFCManager.putCardInField(wallet)
        nfc.startNFC()

        val card = nfc.detectNFC(1000)
        assertArrayEquals(OK, nfc.sendAPDU(card.cid, ApduObject.createSelectAidGooglePay()))
        val chunks = ApduObject.createPixNdefShortMessage(PIX)
        // Every chunk goes to the same cid in order and must answer OK; after both, pixCode()
        // equals the whole PIX.
        chunks.forEach { assertArrayEquals(OK, nfc.sendAPDU(card.cid, it)) }
        assertEquals(2, chunks.size)
        assertEquals(PIX, wallet.pixCode())

        // with the field off the card is gone
        nfc.closeNFC()
        // After closeNFC both sendAPDU and detectNFC fail with an exception, so the field has to
        // be started again.
        assertTrue(runCatching { nfc.sendAPDU(card.cid, ApduObject.createSelectAidGooglePay()) }.isFailure)
        assertTrue(runCatching { nfc.detectNFC(1000) }.isFailure)
    }

    companion object {
        /**
         * Status word 90 00, the ISO 7816 success answer.
         */
        val OK = byteArrayOf(0x90.toByte(), 0x00)
        // a dynamic Pix code (EMV QR), long enough to need two short APDUs
        const val PIX = "00020101021226990014br.gov.bcb.pix2577qrpix.bancovalratix.example.com.br/qr/v2/" +
            "cobv/9d36b84f-c70b-478f-b95c-12729b90ca25/pagamento520400005303986540510.005802BR" +
            "5925VALRATIX LOJA DE TESTE LT6009SAO PAULO61080100100062290525a1b2c3d4e5f6a7b8c9d0e1f2" +
            "a80500014br.gov.bcb.brcode01051.0.06304AB12"
    }
}
