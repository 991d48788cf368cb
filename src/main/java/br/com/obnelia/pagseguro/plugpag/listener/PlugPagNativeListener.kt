package br.com.obnelia.pagseguro.plugpag.listener

import br.com.obnelia.pagseguro.plugpag.NotificationEventSanitizer
import br.com.obnelia.pagseguro.plugpag.PlugPagBluetoothBCEvent
import br.com.obnelia.pagseguro.plugpag.PlugPagEventData
import br.com.obnelia.pagseguro.plugpag.PlugPagEventListener
import br.com.obnelia.pagseguro.plugpag.isVoiceCancel
import br.com.obnelia.pagseguro.plugpag.isVoiceError
import br.com.obnelia.pagseguro.plugpag.isVoiceSaleApproved
import br.com.obnelia.pagseguro.plugpag.isVoiceSaleNotApproved
import br.com.obnelia.pagseguro.plugpag.isVoiceWait
import br.com.obnelia.pagseguro.plugpag.qrcode.view.QrCodeActivity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

/**
 * Internal class to handle plugpag native listener. It controls QrCode listener and handles keeping track of payment process.
 */
@Suppress("DuplicatedCode")
internal class PlugPagNativeListener(private val eventListener: PlugPagEventListener?) :
    NotificationEventSanitizer(),
    PlugPagEventListener {

    private val dispatcher: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(1)
    private val scope: CoroutineScope = CoroutineScope(dispatcher + Job())

    /**
     * Always returns 0 without waiting for the wrapped listener, whose result is discarded.
     */
    override fun onEvent(data: PlugPagEventData?): Int {
        // With no wrapped listener or a null event, nothing runs and 0 is still returned.
        if (eventListener != null) {
            data?.let { event ->
                if (event.eventCode != 31) {
                    // Every event except code 31 closes the QR code screen.
                    QrCodeActivity.close()
                }
                // Only the first matching voice check fires, so each event triggers at most one
                // sound process.
                if (event.isVoiceSaleNotApproved()) {
                    PlugPagBluetoothBCEvent.runDeniedTransaction()
                } else if (event.isVoiceWait()) {
                    PlugPagBluetoothBCEvent.runWaitProcess()
                } else if (event.isVoiceError()) {
                    PlugPagBluetoothBCEvent.runErrorProcess()
                } else if (event.isVoiceCancel()) {
                    PlugPagBluetoothBCEvent.runCancelProcess()
                } else if (event.isVoiceSaleApproved()) {
                    PlugPagBluetoothBCEvent.runApprovedTransaction()
                }
                // The listener runs on the IO dispatcher, so this call returns before it does, and
                // it receives a sanitized copy of the custom message. The dispatcher runs one block
                // at a time, so events reach the listener one by one, in the order they came.
                scope.async {
                    eventListener.onEvent(
                        PlugPagEventData.getSanitizedEvent(
                            event.eventCode,
                            sanitize(event.customMessage)
                        )
                    )
                }
            }
        }
        return 0
    }
}
