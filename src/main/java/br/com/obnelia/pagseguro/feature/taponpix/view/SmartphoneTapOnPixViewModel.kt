/*
 * Runs the smartphone side of a QR-code Pix sale over NFC. When a tag is detected, it opens an
 * IsoDep connection and records whether extended-length APDUs are supported. It then hands the
 * connection to the NFC API, selects the wallet AID and sends the Pix URI. sendApduCommand sends a
 * single command, tracks metrics and turns invalid responses into exceptions that reach the
 * caller. Retry restarts NFC.
 */
package br.com.obnelia.pagseguro.feature.taponpix.view

import android.nfc.Tag
import android.nfc.tech.IsoDep
import androidx.lifecycle.viewModelScope
import br.com.obnelia.pagseguro.feature.taponpix.exception.PixNotConfiguredException
import br.com.obnelia.pagseguro.feature.taponpix.exception.SendAPDUException
import br.com.obnelia.pagseguro.feature.taponpix.metrics.TapOnPixMetrics
import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.lib.model.extension.isSmartpos
import br.com.obnelia.pagseguro.lib.nfc.INearFieldCommunicationAPI
import br.com.obnelia.pagseguro.lib.nfc.SmartphoneNearFieldCommunicationAPIImpl
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SmartphoneTapOnPixViewModel(
    private val nfcApi: INearFieldCommunicationAPI,
    private val metrics: TapOnPixMetrics,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : TapOnPixViewModel(
    nfcApi = nfcApi,
    metrics = metrics,
    dispatcher = dispatcher
) {
    fun sendSmartphoneApdu(detectedTag: Tag){
        // Off Smartpos devices and for QR-code Pix sales only; otherwise the call does nothing.
        if (isSmartpos().not() && isQrCodeSalePix) {
            SmartLog.log("sendSmartphoneApdu SmartphoneTapOnPixViewModel")
            // The cast smart-casts nfcApi so that setIsoDep below compiles.
            nfcApi as SmartphoneNearFieldCommunicationAPIImpl
            viewModelScope.launch(dispatcher) {
                var tag: IsoDep? = null
                try {
                    tag = IsoDep.get(detectedTag)
                    tag?.connect()
                    // A null tag counts as no extended-length support.
                    isApduExtended = tag?.isExtendedLengthApduSupported() ?: false
                    nfcApi.setIsoDep(tag)
                    metrics.trackOnNFCIsDetected()
                    selectWalletAid()
                    sendPixUri(isPagbankWallet)
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so it is not tracked or shown as an error.
                    throw e
                } catch (e: Exception) {
                    SmartLog.throwable(e)
                    SmartLog.log("Exception Caught")
                    metrics.trackError(e)
                    showErrorMessage()
                } finally {
                    // Runs on success, error and cancellation; tag stays null if IsoDep.get
                    // returned null.
                    tag?.close()
                }
            }
        }
    }

    override suspend fun startNFCOnSuccess() {
        SmartLog.log("Not yet implemented in Smartphone")
    }

    override suspend fun startNFCOnFinally() {
        SmartLog.log("Not yet implemented in Smartphone")
    }

    override fun internalOnRetryButtonClicked() {
        startNFC()
    }

    override suspend fun sendApduCommand(command: ByteArray) {
        runCatching {
            // Bytes print as two hex digits, so -1 shows as FF.
            SmartLog.log("Command: ${command.joinToString { "%02X".format(it) }}")
            metrics.trackAPDUCommand(command, isApduExtended)
            val response = (nfcApi as SmartphoneNearFieldCommunicationAPIImpl).sendAPDU(command)
            SmartLog.log("APDU response: ${response.map { "%02X".format(it) }}")
            // Invalid responses are reported as failures below
            if (response.isValid().not()) {
                SmartLog.log("APDU command failed")
                // A file-not-found status is reported as Pix not being configured on the wallet,
                // distinct from other failures.
                if (response.isFileNotFound()) {
                    SmartLog.log("Check if Pix is configured on the wallet")
                    throw PixNotConfiguredException()
                } else {
                    throw SendAPDUException()
                }
            }
            // This is the runCatching result passed to onSuccess.
            response
        }.onSuccess { response ->
            metrics.trackAPDUCommandSuccess(response)
        }.onFailure { error ->
            SmartLog.throwable(error)
            SmartLog.log("Exception happened")
            metrics.trackError(error)
            // Rethrown after logging so the caller's own error handling still runs.
            throw error
        }
    }
}
