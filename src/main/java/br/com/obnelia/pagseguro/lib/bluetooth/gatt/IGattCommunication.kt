/*
 * Extends the byte channel with BLE connection handling, and separately declares voice audio and a
 * microphone listener. A caller connects with connectByDevice, watches connectionStatusFlow for
 * changes, and sets microphoneGattListener to receive microphone bytes.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.gatt

import android.bluetooth.BluetoothDevice
import br.com.obnelia.pagseguro.lib.bluetooth.ICommunicationChannel
import br.com.obnelia.pagseguro.lib.bluetooth.enums.BluetoothStatus
import kotlinx.coroutines.flow.StateFlow

/** The PinPad link over BLE, with its connection state and microphone data. */
interface IGattCommunication : ICommunicationChannel {
    /**
     * A StateFlow always holds the latest status, so a new collector sees the current state at
     * once.
     */
    val connectionStatusFlow: StateFlow<BluetoothStatus>
    var deviceIdentification: String
    var microphoneGattListener: MicrophoneGattListener?

    suspend fun connectByDevice(device: BluetoothDevice): Int
    fun disconnect(): Int
}

/** Voice over BLE: the PinPad's microphone and speaker. Results are 0 on success, -1 on failure. */
interface IAudioCommunication {
    fun turnOnMicrophone(): Int
    fun turnOffMicrophone(): Int
    suspend fun sendAudio(block: ByteArray, neededEncode: Boolean): Int
}

/**
 * Being a fun interface, a Kotlin lambda can be assigned to microphoneGattListener.
 */
fun interface MicrophoneGattListener {
    fun onMicrophoneDataAvailable(data: ByteArray)
}
