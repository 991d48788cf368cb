/*
 * Drives an NFC flow that pushes a Pix QR code to a phone wallet. startNFC opens the reader, then
 * hands control to subclass hooks that detect the device, select a wallet AID and send the code.
 * Wallet selection tries Google Pay first and falls back to PagBank, recording the result in
 * isPagbankWallet so that sendPixUri can choose the matching message format. The payload goes out
 * as one extended APDU or as several short APDUs, depending on isApduExtended. setQRCode and
 * setIsQrCodeSalePix must be called before startNFC, which otherwise returns at once; failures
 * reach the screen through errorAction and are tracked in metrics.
 */
package br.com.obnelia.pagseguro.feature.taponpix.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.obnelia.pagseguro.feature.taponpix.enum_.WalletEnum
import br.com.obnelia.pagseguro.feature.taponpix.exception.DetectNFCException
import br.com.obnelia.pagseguro.feature.taponpix.exception.SelectWalletException
import br.com.obnelia.pagseguro.feature.taponpix.metrics.TapOnPixMetrics
import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.lib.nfc.INearFieldCommunicationAPI
import br.com.obnelia.pagseguro.lib.nfc.apdu.ApduObject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Subclasses supply the transport (sendApduCommand), the post-start steps and the retry handling;
 * every coroutine launched here runs on dispatcher, which is IO unless injected.
 */
abstract class TapOnPixViewModel(
    private val nfcApi: INearFieldCommunicationAPI,
    private val metrics: TapOnPixMetrics,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : ViewModel(), ITapOnPixViewModel {

    /**
     * Read by sendQRCode to choose between one extended command and a list of short commands; only
     * subclasses can set it.
     */
    protected var isApduExtended: Boolean = false
    protected var isQrCodeSalePix: Boolean = false
    protected var qrCode: String = ""
    /**
     * Set by selectWalletAid: it stays true once Google Pay selection has failed, even if PagBank
     * then fails too.
     */
    protected var isPagbankWallet: Boolean = false

    private val _errorAction = MutableLiveData<TapOnPixErrorAction>()
    val errorAction: LiveData<TapOnPixErrorAction> = _errorAction

    override fun startNFC() {
        if (!isQrCodeSalePix) {
            return
        }

        SmartLog.log("Starting NFC")
        SmartLog.log("StartNFC TapOnPixViewModel")
        // startNFCOnFinally sits outside runCatching, so it runs after both the success path and
        // the error path.
        viewModelScope.launch(dispatcher) {
            runCatching {
                nfcApi.startNFC()
                startNFCOnSuccess()
            }.onFailure { error ->
                error.message
                SmartLog.throwable(error)
                SmartLog.log("Exception Caught in TapOnPixViewModel")
                // Failures from nfcApi.startNFC and from startNFCOnSuccess all end in the same
                // wallet-not-available error.
                showErrorMessage()
                metrics.trackError(error)
            }
            startNFCOnFinally()
        }
    }

    override fun closeNFC() {
        SmartLog.log("closeNFC TapOnPixViewModel")
        viewModelScope.launch(dispatcher) {
            runCatching {
                nfcApi.closeNFC()
            }.onFailure { error ->
                SmartLog.throwable(error)
                SmartLog.log("Exception Caught")
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread, unlike the other NFC calls, which are launched on
     * dispatcher.
     */
    override fun hasNFC(): Boolean {
        return nfcApi.hasNFC()
    }

    override fun onCancel() {
        viewModelScope.launch(dispatcher) {
            runCatching {
                metrics.trackOnCancel()
            }.onFailure { error ->
                error.message
                SmartLog.throwable(error)
                SmartLog.log("Exception Caught sending metric on cancel")
                metrics.trackError(error)
            }
        }
    }

    fun onActivityIsCreated() {
        viewModelScope.launch(dispatcher) {
            metrics.trackOnScreenIsOpen()
        }
    }

    fun setQRCode(qrcode: String) {
        qrCode = qrcode
    }

    fun setAppBindedName(name: String) {
        metrics.setAppBindedName(name)
    }

    fun setAppBindedVersion(version: String) {
        metrics.setAppBindedVersion(version)
    }

    fun setIdTransaction(idTransaction: String) {
        metrics.setIdTransaction(idTransaction)
    }

    @Throws(SelectWalletException::class)
    protected suspend fun sendPixUri(isPagbank: Boolean) {
        // Any failure here, including one thrown by the subclass's sendApduCommand, is rethrown as
        // SelectWalletException; the original error is only logged.
        runCatching {
            SmartLog.log("Sending pix QrCode")
            if (isPagbank) {
                val message = ApduObject.createPagbankPixMessage(qrCode)
                val shortMessage = ApduObject.createPagBankPixShortMessage(qrCode)
                sendQRCode(message, shortMessage)
            } else {
                val message = ApduObject.createPixNdefMessage(qrCode)
                val shortMessage = ApduObject.createPixNdefShortMessage(qrCode)
                sendQRCode(message, shortMessage)
            }
        }.onFailure { error ->
            SmartLog.throwable(error)
            SmartLog.log("Unable to send PIX command")
            throw SelectWalletException()
        }
    }

    @Throws(SelectWalletException::class)
    protected suspend fun selectWalletAid(): Boolean {
        // Reset before each attempt. If Google Pay fails and PagBank succeeds, the flag ends true
        // and the method returns true. If both fail, it throws, so it never returns false.
        isPagbankWallet = false
        var selected: Boolean = selectWallet(WalletEnum.GOOGLE_PAY)
        if (!selected) {
            isPagbankWallet = true
            selected = selectWallet(WalletEnum.PAGBANK)
        }

        if (!selected) {
            throw SelectWalletException()
        }
        return selected
    }

    /**
     * Select the wallet according to the enum and returns if it worked or not
     */
    private suspend fun selectWallet(wallet: WalletEnum): Boolean {
        SmartLog.log("Selecting wallet: $wallet")
        val didSelectWallet = when (wallet) {
            WalletEnum.GOOGLE_PAY -> {
                SmartLog.log("Sending google pay select command")
                sendCommandAndCheckIfWorked(ApduObject.createSelectAidGooglePay())
            }
            WalletEnum.PAGBANK -> {
                SmartLog.log("Sending Pagbank select command")
                sendCommandAndCheckIfWorked(ApduObject.createSelectAidPagbank())
            }
        }
        if (didSelectWallet) {
            metrics.trackWalletSelect(wallet)
        }
        return didSelectWallet
    }

    /**
     * Any exception from sendApduCommand counts as a rejected selection, and the exception itself
     * is discarded.
     */
    private suspend fun sendCommandAndCheckIfWorked(command: ByteArray): Boolean {
        return runCatching { sendApduCommand(command) }.isSuccess
    }

    private suspend fun sendQRCode(extendedCommand: ByteArray, shortCommand: List<ByteArray>) {
        if (isApduExtended) {
            sendApduCommand(extendedCommand)
        } else {
            // Hex text is built for logging only; for example, bytes 0x0A and 0xFF become "0A, FF"
            // with joinToString's default separator.
            val pixCommand = shortCommand.map { byteArray -> byteArray.joinToString { byte -> "%02X".format(byte) } }
            SmartLog.log("Pix command: $pixCommand}")
            // Short commands go out in list order. The first one that throws stops the rest, and
            // the error propagates up to sendPixUri.
            for ((index, byteArray) in shortCommand.withIndex()) {
                SmartLog.log("sending message ${index + 1} of ${shortCommand.size}")
                sendApduCommand(byteArray)
            }
        }
    }

    /**
     * Enables [startNFC], which does nothing while this is false.
     */
    fun setIsQrCodeSalePix(value: Boolean) {
        isQrCodeSalePix = value
    }

    fun onRetryButtonClicked() {
        // The metric is launched asynchronously while the retry hook below runs immediately on the
        // calling thread, so their order is not fixed.
        viewModelScope.launch(dispatcher) {
            metrics.trackOnRetryTapOnPix()
        }
        internalOnRetryButtonClicked()
    }

    protected abstract fun internalOnRetryButtonClicked()

    /**
     * Function that should be called after [nfcApi.startNFC].
     */
    @Throws(DetectNFCException::class, SelectWalletException::class)
    abstract suspend fun startNFCOnSuccess()

    /**
     * Function that should be called after [nfcApi.startNFC] or by a failure in it.
     */
    abstract suspend fun startNFCOnFinally()

    /**
     * Sends an APDU command through NFC.
     */
    abstract suspend fun sendApduCommand(command: ByteArray)


    protected suspend fun showErrorMessage() {
        // LiveData.value may only be set on the main thread, hence the switch away from
        // dispatcher.
        withContext(Dispatchers.Main) {
            _errorAction.value = TapOnPixErrorAction.WALLET_NOT_AVAILABLE_ERROR
        }
    }
}
