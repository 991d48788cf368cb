/*
 * Robolectric tests that drive QrCodeActivity as a user and an NFC reader would, and check what it
 * shows, sends and reports. Each test opens the screen through open, which builds the launch
 * intent with listeners that append a label to events, so callback order can be asserted as an
 * exact list. The tests decode the drawn QR code with ZXing, press buttons and read the cancel
 * dialog found by its fragment tag. They hand in phones either as a tag in a new intent or through
 * NFCManager.putCardInField with a CustomerWallet stub. Results that arrive off the main thread
 * are awaited with waitFor, and the After step clears the card in the field and the device model
 * that some tests set.
 */
package br.com.obnelia.pagseguro.lib.commonui.qrcode.view

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.nfc.ErrorCodes
import android.nfc.INfcTag
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.TagTechnology
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import br.com.obnelia.pagseguro.lib.commonui.common.model.PlugPagStyleData
import br.com.obnelia.pagseguro.lib.commonui.qrcode.callback.CommonUICallback
import br.com.obnelia.pagseguro.lib.commonui.qrcode.common.QrCodeSaleMethod
import br.com.obnelia.pagseguro.lib.commonui.qrcode.common.QrCodeType
import br.com.obnelia.pagseguro.lib.metrics.v2.MetricsV2TestHost
import br.com.obnelia.pagseguro.lib.metrics.v2.extension.toHashMap
import br.com.obnelia.pagseguro.lib.model.DeviceInformation
import br.com.obnelia.pagseguro.lib.nfc.apdu.ApduCommand
import br.com.obnelia.pagseguro.plugpag.R
import br.com.obnelia.pagseguro.plugpag.libterminal.nfc.NFCManager
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNfcAdapter
import stubs.wallet.CustomerWallet
import stubs.wallet.ShadowWalletIsoDep

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWalletIsoDep::class], instrumentedPackages = [MetricsV2TestHost.PACKAGE])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrCodeActivityTest {

    /**
     * JUnit makes a new test instance for each method, so this list holds only the current test's
     * callbacks, in call order.
     */
    private val events = mutableListOf<String>()

    @Before
    fun aPhoneWithNfc() {
        // Starts the metrics v2 host before anything is opened, so the tap-on-Pix test can read
        // recorded metrics from its dao.
        MetricsV2TestHost.start()
        // Both the shadow NFC hardware and the package manager's NFC feature are switched on, so
        // the screen runs as it would on a phone with NFC.
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
    }

    @After
    fun reset() {
        // Undoes what the smart POS tests set, so the next test starts with no card in the field
        // and no device model.
        NFCManager.putCardInField(null)
        DeviceInformation.model = ""
    }

    /** Opens the screen as the PinPad engine does for a QR code event. */
    private fun open(type: QrCodeType, method: QrCodeSaleMethod): ActivityController<QrCodeActivity> {
        // Every callback only records a fixed label, or the message for errors, so the tests can
        // check which calls were made and in what order.
        val callback = object : CommonUICallback {
            override fun onActivityCreated() { events += "created" }
            override fun onActivityClosed() { events += "closed" }
            override fun onPlugPagStyleChanged() { events += "style" }
            override fun onError(message: String) { events += "error $message" }
            override fun onCancelClick() { events += "cancel click" }
            override fun onEnterCodeClick() { events += "enter code" }
        }
        // value is in cents: 1050 is shown as "R$ 10,50" in the tests below. The style passes
        // opaque black as the head text colour.
        val intent = QrCodeActivity.newInstance(
            RuntimeEnvironment.getApplication(), PIX, PlugPagStyleData(headTextColor = 0xFF000000.toInt()), type,
            value = 1050,
            onCancelListener = object : CancelListener { override fun onCancel() { events += "cancel" } },
            waitForPayment = object : WaitForPaymentListener { override fun onWaitForPayment() { events += "wait" } },
            commonUICallback = callback, qrCodeSaleMethod = method,
            appBindedName = "ValraTix POS", appBindedVersion = "1.0", transactionId = "tx-1"
        )
        // setup() takes the activity through create, start, postCreate, resume and visible, so
        // views are laid out and can be drawn at their real size.
        return Robolectric.buildActivity(QrCodeActivity::class.java, intent).setup()
    }

    /**
     * Draws the view into an ARGB bitmap of its own size and reads it with ZXing's QR reader. If
     * no QR code is found, decode throws NotFoundException and the test fails.
     */
    private fun decode(view: View): String {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    /**
     * Polls a condition for up to millis of real time. Each pass idles the main looper so results
     * posted by worker threads are handled, then sleeps 25 ms; the default 5000 ms gives about 200
     * passes. When time runs out, it asserts the condition once more so the failure shows as an
     * assertion.
     */
    private fun waitFor(millis: Long = 5_000, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        assertTrue(condition())
    }

    /**
     * Idles after the click so work the click posts, such as showing the cancel dialog, has run
     * before the test looks.
     */
    private fun QrCodeActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns null when no fragment has the tag, or when it has no view, so assertNull means the
     * cancel dialog is not shown.
     */
    private fun QrCodeActivity.dialogButton(id: Int): Button? =
        (supportFragmentManager.findFragmentByTag("QrCodeCancelDialog") as QRCodeCancelDialog?)?.view?.findViewById(id)

    @Test
    fun aPixPaymentShowsItsCodeAndAsksBeforeCancelling() {
        // A Pix sale method with a payment transaction uses the NFC layout; the title, the amount
        // and the decoded code are all checked there.
        val activity = open(QrCodeType.QR_CODE_PAYMENT_TRANSACTION, QrCodeSaleMethod.QR_CODE_SALE_PIX).get()
        val nfcLayout = activity.findViewById<View>(R.id.nfc_payment_layout)
        assertEquals(View.VISIBLE, nfcLayout.visibility)
        assertEquals("Pix", nfcLayout.findViewById<TextView>(R.id.tv_title_nfc).text.toString())
        assertEquals("R$ 10,50", nfcLayout.findViewById<TextView>(R.id.tv_value_nfc).text.toString())
        assertEquals(PIX, decode(nfcLayout.findViewById(R.id.qr_code_view_nfc)))

        activity.click(R.id.btn_cancel_nfc)
        assertEquals("Cancelar pagamento", activity.dialogButton(R.id.button_cancel_qr_code)!!.text.toString())
        // "Wait" must close the dialog and fire only the wait listener; the null check below
        // confirms the dialog is gone.
        activity.dialogButton(R.id.button_wait_qr_code)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.dialogButton(R.id.button_wait_qr_code))

        activity.click(R.id.btn_cancel_nfc)
        activity.dialogButton(R.id.button_cancel_qr_code)!!.performClick()
        // Each press of the cancel button reports "cancel click" before the dialog appears. The
        // cancel listener fires only after the dialog's cancel button is pressed.
        assertEquals(listOf("style", "created", "cancel click", "wait", "cancel click", "cancel"), events)
    }

    @Test
    fun theCancelQuestionOutlivesARotation() {
        val controller = open(QrCodeType.QR_CODE_PAYMENT_TRANSACTION, QrCodeSaleMethod.QR_CODE_SALE_PIX)
        controller.get().click(R.id.btn_cancel_nfc)
        // recreate destroys and rebuilds the activity; the fragment manager brings the dialog
        // back, and its cancel button must still reach the same listener.
        controller.recreate()
        assertEquals("Cancelar pagamento", controller.get().dialogButton(R.id.button_cancel_qr_code)!!.text.toString())
        controller.get().dialogButton(R.id.button_cancel_qr_code)!!.performClick()
        assertEquals("cancel", events.last())
    }

    @Test
    fun aPaymentWithoutTapOnPixShowsThePaymentLayout() {
        // Any other sale method leaves the common layout hidden and shows the payment layout with
        // the same amount and code; closing it still asks through the dialog.
        val activity = open(QrCodeType.QR_CODE_PAYMENT_TRANSACTION, QrCodeSaleMethod.QR_CODE_SALE_ELO).get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.common_layout).visibility)
        val payment = activity.findViewById<View>(R.id.payment_layout)
        assertEquals(View.VISIBLE, payment.visibility)
        assertEquals("R$ 10,50", payment.findViewById<TextView>(R.id.tv_payment_value).text.toString())
        assertEquals(PIX, decode(payment.findViewById(R.id.payment_qr_code_view)))
        activity.click(R.id.btn_payment_close)
        assertNotNull(activity.dialogButton(R.id.button_cancel_qr_code))
    }

    @Test
    fun anActivationCodeIsCancelledAtOnce() {
        // For a tech activation code the cancel button cancels at once, with no dialog.
        val controller = open(QrCodeType.QR_CODE_TECH_ACTIVATION, QrCodeSaleMethod.QR_CODE_SALE_ELO)
        val activity = controller.get()
        assertEquals(PIX, decode(activity.findViewById(R.id.qr_code_view)))
        activity.click(R.id.btn_cancel)
        assertNull(activity.dialogButton(R.id.button_cancel_qr_code))

        // The static close call ends the screen, and tearing down the controller must then report
        // "closed" as the last event.
        QrCodeActivity.close(0)
        controller.pause().stop().destroy()
        assertEquals(listOf("style", "created", "cancel click", "cancel", "closed"), events)
    }

    @Test
    fun tapOnPixSendsTheCodeToAPhoneInOneExtendedApdu() {
        val controller = open(QrCodeType.QR_CODE_PAYMENT_TRANSACTION, QrCodeSaleMethod.QR_CODE_SALE_PIX)
        // Only the second AID slot is filled, so the wallet answers to the AID_PAGBANK select
        // alone.
        val wallet = CustomerWallet(null, ApduCommand.AID_PAGBANK.code)
        // newIntent delivers the tag the way NFC dispatch would hand it to a running activity.
        controller.newIntent(Intent().putExtra(NfcAdapter.EXTRA_TAG, wallet.asTag(true)))

        waitFor { wallet.pixCode() != null }
        assertEquals(PIX, wallet.pixCode())
        // Google Pay is tried first, then the wallet that takes the code as is, in one APDU
        assertEquals(listOf(0xA4, 0xA4, 0xD6), wallet.received().map { it[1].toInt() and 0xFF })
        // and the steps are recorded in metrics v2
        waitFor { MetricsV2TestHost.dao.metrics.any { it.name == "TAP_ON_PIX_WALLET_SELECT" } }
        // single fails unless exactly one such metric was recorded; its attributes carry the
        // chosen wallet and the transaction id passed to open.
        val select = MetricsV2TestHost.dao.metrics.single { it.name == "TAP_ON_PIX_WALLET_SELECT" }.attributes.toHashMap()
        assertEquals("pagbank", select["wallet_selected"])
        assertEquals("tx-1", select["ID_TRANSACTION"])
        controller.pause().stop().destroy()
    }

    @Test
    fun withNoWalletThePhoneShowsTheErrorAndRetries() {
        val controller = open(QrCodeType.QR_CODE_PAYMENT_TRANSACTION, QrCodeSaleMethod.QR_CODE_SALE_PIX)
        val activity = controller.get()
        // A wallet with neither AID answers no select, so detection ends in the error state.
        controller.newIntent(Intent().putExtra(NfcAdapter.EXTRA_TAG, CustomerWallet(null, null).asTag(false)))

        val retry = activity.findViewById<View>(R.id.btn_nfc_error_retry)
        waitFor { retry.visibility == View.VISIBLE }
        // While the error is shown, retry takes the place of cancel; pressing retry hides it and
        // brings the QR code back.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_cancel_nfc).visibility)
        activity.click(R.id.btn_nfc_error_retry)
        assertEquals(View.GONE, retry.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.qr_code_view_nfc).visibility)
        controller.pause().stop().destroy()
    }

    @Test
    fun aWalletTakenAwayWhileConnectingShowsTheError() {
        val controller = open(QrCodeType.QR_CODE_PAYMENT_TRANSACTION, QrCodeSaleMethod.QR_CODE_SALE_PIX)
        // A dynamic proxy service for the tag: connect returns ERROR_CONNECT, methods returning
        // Boolean return true and all others return null.
        val service = Proxy.newProxyInstance(INfcTag::class.java.classLoader, arrayOf(INfcTag::class.java)) { _, method, _ ->
            if (method.name == "connect") ErrorCodes.ERROR_CONNECT else if (method.returnType == Boolean::class.java) true else null
        } as INfcTag
        // The tag lists only ISO_DEP, so the screen tries to connect through the proxy and fails
        // there.
        val tag = Tag(byteArrayOf(1), intArrayOf(TagTechnology.ISO_DEP), arrayOf(Bundle()), 1, 0L, service)
        controller.newIntent(Intent().putExtra(NfcAdapter.EXTRA_TAG, tag))

        waitFor { controller.get().findViewById<View>(R.id.btn_nfc_error_retry).visibility == View.VISIBLE }
        controller.pause().stop().destroy()
    }

    @Test
    fun aSmallKeypadSmartPosSendsTheCodeInShortApdusAndCancelsWithBack() {
        // This model selects the small layout, which has no cancel button; the card is put in the
        // field before opening, so the device's own reader finds it without any intent.
        DeviceInformation.model = "N950K"
        val wallet = CustomerWallet(ApduCommand.AID_GPAY.code, null)
        NFCManager.putCardInField(wallet)
        val controller = open(QrCodeType.QR_CODE_PAYMENT_TRANSACTION, QrCodeSaleMethod.QR_CODE_SALE_PIX)
        val activity = controller.get()
        val small = activity.findViewById<View>(R.id.nfc_payment_small_layout)
        assertEquals(View.VISIBLE, small.visibility)
        assertEquals(View.GONE, small.findViewById<View>(R.id.btn_cancel_nfc).visibility)

        waitFor { wallet.pixCode() != null }
        assertEquals(PIX, wallet.pixCode())
        // Byte 4 is the first length byte. An extended Lc starts with 0x00, so a non-zero byte 4
        // on each of the two updates means short APDUs, each carrying at most 255 data bytes.
        val updates = wallet.received().filter { it[1] == 0xD6.toByte() }
        assertEquals(2, updates.size)
        assertTrue(updates.all { it[4] != 0.toByte() }) // short Lc

        // With no cancel button on this layout, back on key up is the way to ask for the cancel
        // dialog.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.dialogButton(R.id.button_cancel_qr_code))
        controller.pause().stop().destroy()
    }

    @Test
    fun aSmartPosBackInFrontKeepsLookingForAWallet() {
        // On this model, pausing must end the pending detection with the field off, shown as the
        // error screen.
        DeviceInformation.model = "P2_B"
        val controller = open(QrCodeType.QR_CODE_PAYMENT_TRANSACTION, QrCodeSaleMethod.QR_CODE_SALE_PIX)
        controller.pause()
        // the pending detection ends with the field off, as an error
        waitFor { controller.get().findViewById<View>(R.id.btn_nfc_error_retry).visibility == View.VISIBLE }
        Thread.sleep(300)
        controller.resume()
        val noPix = CustomerWallet(null, null)
        NFCManager.putCardInField(noPix)
        // A wallet with no Pix AID receives one SELECT per AID, which is two APDUs, and then
        // fails.
        waitFor { noPix.received().size == 2 }

        // the reader looks again 5 s after the failure
        val wallet = CustomerWallet(ApduCommand.AID_GPAY.code, null)
        NFCManager.putCardInField(wallet)
        // The longer wait leaves room for the 5 s gap before the reader looks again.
        waitFor(10_000) { wallet.pixCode() != null }
        assertEquals(PIX, wallet.pixCode())
        controller.pause().stop().destroy()
    }

    /**
     * The same code is the expected text for every decoded QR view and for what the wallet
     * receives.
     */
    private companion object {
        // a dynamic Pix code (EMV QR), long enough to need two short APDUs
        const val PIX = "00020101021226990014br.gov.bcb.pix2577qrpix.bancovalratix.example.com.br/qr/v2/" +
            "cobv/9d36b84f-c70b-478f-b95c-12729b90ca25/pagamento520400005303986540510.505802BR" +
            "5925VALRATIX LOJA DE TESTE LT6009SAO PAULO61080100100062290525a1b2c3d4e5f6a7b8c9d0e1f2" +
            "a80500014br.gov.bcb.brcode01051.0.06304AB12"
    }
}
