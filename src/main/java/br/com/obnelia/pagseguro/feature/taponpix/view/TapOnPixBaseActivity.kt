/*
 * Hosts the Tap on Pix screen and forwards its calls to a view model chosen by device type: a
 * smart POS model or a smartphone model. The view model is built on first use and kept by
 * ViewModelProvider, so the setters, the buttons and NFC all act on one instance. NFC starts on
 * every resume and closes on every pause. Error codes from errorAction go to the listener a
 * subclass registers. On smartphones, NFC tags that arrive as new intents are passed to the view
 * model.
 */
package br.com.obnelia.pagseguro.feature.taponpix.view

import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.lib.metrics.v2.MetricAPI
import br.com.obnelia.pagseguro.lib.model.extension.isSK800
import br.com.obnelia.pagseguro.lib.model.extension.isSmartpos
import br.com.obnelia.pagseguro.lib.nfc.SmartPOSNearFieldCommunicationAPIImpl
import br.com.obnelia.pagseguro.lib.nfc.SmartphoneNearFieldCommunicationAPIImpl

open class TapOnPixBaseActivity : AppCompatActivity() {

    /**
     * The lazy delegate means this choice happens once, on first access; ViewModelProvider then
     * returns the same instance while the activity's view model store lives.
     */
    private val viewModel: TapOnPixViewModel by lazy {
        if (isSmartpos())
            getSmartPosViewModel()
        else
            getSmartphoneViewModel()
    }

    /**
     * Defaults to a no-op, so errors that come before setQRCodeErrorListener is called are
     * dropped.
     */
    private var errorListener: (Int) -> Unit = { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The observer reads errorListener at delivery time, so a listener set after onCreate
        // still gets later errors.
        viewModel.errorAction.observe(this) {
            errorListener.invoke(it.errorCode)
        }
    }

    /**
     * The safe cast leaves a smartphone view model untouched; shouldRestart is set before startNFC
     * runs.
     */
    override fun onResume() {
        super.onResume()
        (viewModel as? SmartPOSTapOnPixViewModel)?.setShouldRestart(true)
        viewModel.startNFC()
    }

    override fun onPause() {
        super.onPause()
        SmartLog.log("Closing NFC")
        // Only the smart POS view model has shouldRestart. It is cleared before closeNFC runs, and
        // set again on resume.
        if (viewModel.javaClass.name == SmartPOSTapOnPixViewModel::class.java.name) {
            SmartLog.log("Updating shouldRestart")
            (viewModel as SmartPOSTapOnPixViewModel).setShouldRestart(false)
        }
        viewModel.closeNFC()
    }

    protected fun setQRCodeErrorListener(listener: (Int) -> Unit) {
        errorListener = listener
    }

    fun trackOnTapOnPixScreenIsCreated() {
        viewModel.onActivityIsCreated()
    }

    fun setQrCode(qrCode: String) {
        viewModel.setQRCode(qrCode)
    }

    fun setAppBindedName(name: String) {
        viewModel.setAppBindedName(name)
    }

    fun setAppBindedVersion(version: String) {
        viewModel.setAppBindedVersion(version)
    }

    fun setIdTransaction(idTransaction: String) {
        viewModel.setIdTransaction(idTransaction)
    }

    fun onRetryButtonClicked() {
        viewModel.onRetryButtonClicked()
    }

    fun onCancelButtonClicked() {
        viewModel.onCancel()
    }

    fun setIsQrCodeSalePix(value: Boolean){
        viewModel.setIsQrCodeSalePix(value)
    }

    /**
     * True only when the view model reports NFC and isSK800 returns false.
     */
    fun shouldShowPIXNFC(): Boolean {
        return viewModel.hasNFC() && !isSK800()
    }

    override fun onNewIntent(intent: Intent) {
        SmartLog.log("NFC caiu")
        super.onNewIntent(intent)

        // The cast below holds because, off a smart POS, the lazy initializer builds the
        // smartphone view model; a missing tag extra is ignored.
        if (!isSmartpos()) {
            val tag: Tag? = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)
            tag?.let {
                (viewModel as SmartphoneTapOnPixViewModel).sendSmartphoneApdu(it)
            }
        }
    }

    private fun getSmartPosViewModel(): TapOnPixViewModel {
        val factory = SmartPOSTapOnPixViewModelFactory(
            SmartPOSNearFieldCommunicationAPIImpl.getInstance(),
            MetricAPI.getInstance()
        )
        return ViewModelProvider(this, factory).get(SmartPOSTapOnPixViewModel::class.java)
    }

    private fun getSmartphoneViewModel(): TapOnPixViewModel {
        val factory = SmartphoneTapOnPixViewModelFactory(
            SmartphoneNearFieldCommunicationAPIImpl.getInstance(this, this),
            MetricAPI.getInstance()
        )
        return ViewModelProvider(this, factory).get(SmartphoneTapOnPixViewModel::class.java)
    }
}
