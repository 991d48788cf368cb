/*
 * Runs the Pix tap flow on a SmartPOS terminal. startNFCOnSuccess waits for a card and stores its
 * info in cardInfo, then selects the wallet AID and sends the Pix URI. sendApduCommand needs that
 * stored cardInfo and maps the status word at the end of each response to success or a typed
 * exception. startNFCOnFinally closes NFC and, while shouldRestart is true, schedules another
 * startNFC after 5 seconds, which makes a repeating detection loop.
 */
package br.com.obnelia.pagseguro.feature.taponpix.view

import androidx.lifecycle.viewModelScope
import br.com.obnelia.pagseguro.feature.taponpix.exception.DetectNFCCardInfoNullException
import br.com.obnelia.pagseguro.feature.taponpix.exception.DetectNFCException
import br.com.obnelia.pagseguro.feature.taponpix.exception.PixNotConfiguredException
import br.com.obnelia.pagseguro.feature.taponpix.exception.SelectWalletException
import br.com.obnelia.pagseguro.feature.taponpix.exception.SendAPDUException
import br.com.obnelia.pagseguro.feature.taponpix.metrics.TapOnPixMetrics
import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.lib.nfc.INearFieldCommunicationAPI
import br.com.obnelia.pagseguro.lib.nfc.SmartPOSNearFieldCommunicationAPIImpl
import br.com.obnelia.pagseguro.plugpag.libterminal.nfc.results.CardInfoResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 *
 * ViewModel para interação para SmartPOS.
 *
 **/

internal class SmartPOSTapOnPixViewModel(
    private val nfcApi: INearFieldCommunicationAPI,
    private val metrics: TapOnPixMetrics,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : TapOnPixViewModel(
    nfcApi,
    metrics
), ISmartPOSTapOnViewModel {
    /**
     * Null until a card is detected. It is not cleared when NFC closes, so after a failed
     * detection it keeps the previous card.
     */
    private var cardInfo: CardInfoResult? = null
    /**
     * Read only when a restart is scheduled, so setting it to false during the 5 s wait does not
     * cancel a restart already pending.
     */
    private var shouldRestart = true

    companion object {
        const val DELAYED_RESTART_IN_MILLIS = 5000L
        /**
         * 300000 ms is 5 minutes, passed to detectNFC as an Int timeout.
         */
        const val RESTART_NFC_INTERVAL_IN_MILLIS = 300000L
    }

    override fun restartNFCDelayed() {
        if (shouldRestart) {
            // Runs in viewModelScope on the injected dispatcher, so a pending restart is cancelled
            // when the ViewModel is cleared.
            viewModelScope.launch(dispatcher) {
                SmartLog.log("Delaying nfc start")
                delay(DELAYED_RESTART_IN_MILLIS)
                startNFC()
            }
        }
    }

    @Throws(DetectNFCException::class, SelectWalletException::class)
    override suspend fun startNFCOnSuccess() {
        cardInfo = detectNFC()

        SmartLog.log("onStartNFCOnSuccess - Card info is not null")
        metrics.trackOnNFCIsDetected()
        selectWalletAid()
        val walletType = isPagbankWallet
        sendPixUri(walletType)
    }

    override suspend fun startNFCOnFinally() {
        SmartLog.log("startNFCOnFinally - restart NFC")

        // NFC is closed before the next delayed startNFC is scheduled.
        closeNFC()
        restartNFCDelayed()
    }

    override fun internalOnRetryButtonClicked() {
        SmartLog.log("Not yet implemented in SmartPOS")
    }

    fun setShouldRestart(shouldRestart: Boolean) {
        this.shouldRestart = shouldRestart
    }

    @Throws(DetectNFCException::class)
    fun detectNFC(): CardInfoResult {
        try {
            // Any Throwable, including a ClassCastException from this cast, is logged and then
            // turned into DetectNFCException below.
            return (nfcApi as SmartPOSNearFieldCommunicationAPIImpl).detectNFC(RESTART_NFC_INTERVAL_IN_MILLIS.toInt())
        } catch (exception: Throwable) {
            SmartLog.throwable(exception)
        }

        SmartLog.log("Exception caught detecting NFC")
        SmartLog.log("Trying to get NFC information")
        SmartLog.log("After detectNFC")
        throw DetectNFCException()
    }

    override suspend fun sendApduCommand(command: ByteArray) {
        // For example, bytes 00 A4 are logged as "00, A4".
        SmartLog.log("Command: ${command.joinToString { "%02X".format(it) }}")
        val isApduExtended = isApduExtended
        metrics.trackAPDUCommand(command, isApduExtended)

        if (cardInfo == null) {
            throw DetectNFCCardInfoNullException()
        }

        val apduResponse =
            (nfcApi as SmartPOSNearFieldCommunicationAPIImpl).sendAPDU(cardInfo!!.cid, command)
        SmartLog.log("APDU response: ${apduResponse.map { "%02X".format(it) }}")

        // A response ending in 90 00 passes. One ending in 6A 82 means Pix is not configured. Any
        // other ending, or a response shorter than 2 bytes, throws SendAPDUException.
        if (!apduResponse.isValid()) {
            SmartLog.log("APDU command failed")

            if (apduResponse.isFileNotFound()) {
                SmartLog.log("Check if Pix is configured on the wallet")
                throw PixNotConfiguredException()
            }
            throw SendAPDUException()
        }
        metrics.trackAPDUCommandSuccess(apduResponse)
    }

}
