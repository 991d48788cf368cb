/*
 * Builds the BLE parameter set whose four callbacks route incoming events. Status changes go to
 * onStatusChanged, received data bytes go to onDataReceived, microphone data goes to the optional
 * listener, and wake-up events are only logged. Null payloads are logged and then dropped.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.gatt

import android.bluetooth.BluetoothDevice
import br.com.obnelia.pagseguro.lib.bluetooth.enums.BluetoothStatus
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.BleParameters
import br.com.obnelia.pagseguro.lib.log.SmartLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class BleParametersFactory(
    private val onStatusChanged: (BluetoothStatus) -> Unit,
    private val onDataReceived: (ByteArray) -> Unit
) {

    /**
     * Read each time microphone data arrives, so setting it after create() still takes effect.
     * While it is null, microphone data is logged and discarded.
     */
    var microphoneGattListener: MicrophoneGattListener? = null

    fun create(): BleParameters {
        return BleParameters.Builder()
            .statusChangedCallback { bluetoothDevice: BluetoothDevice?, status ->
                status?.let {
                    SmartLog.log("Receive Status changed $status")
                    onStatusChanged(it)
                    if (status == BluetoothStatus.CONNECTED || status == BluetoothStatus.DISCONNECTED) {
                        SmartLog.log("statusChangedCallback status: $status")
                    }
                }
            }
            .wakeUpCallback {
                // Starts a new IO-dispatcher coroutine for each wake-up; its only work is the log
                // line.
                CoroutineScope(Dispatchers.IO).async {
                    SmartLog.log("Receive WAKEUP command")
                }
            }
            .micDataReceiveCallback {
                if (it != null) {
                    SmartLog.log("Mic Receive command")
                    microphoneGattListener?.onMicrophoneDataAvailable(it)
                } else {
                    SmartLog.log("Mic Receive command empty ")
                }
            }
            .dataReceiveCallback {
                // Holds the monitor of this while logging and forwarding, so deliveries that lock
                // the same object run one at a time.
                synchronized(this) {
                    it?.let {
                        // The bytes are decoded with the default charset only for the log line;
                        // onDataReceived still gets the raw array.
                        SmartLog.log("Receive command Data: ${String(it)}")
                        onDataReceived(it)
                    } ?: run {
                        SmartLog.log("Receive command empty Data")
                    }
                }
            }
            .build()
    }
}
