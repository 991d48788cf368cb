/*
 * Presents one ICommunicationChannel that forwards every call to either a socket channel or a GATT
 * channel. setCommunication picks the transport from the device identifier and also hands that
 * identifier to both channels. Until it is called, the mode stays SOCKET with no address set, so
 * it must run before openComm.
 */
package br.com.obnelia.pagseguro.lib.bluetooth

import android.content.Context
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.GattCommunication
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.BleControlWriter
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.BleManager
import br.com.obnelia.pagseguro.lib.bluetooth.socket.SocketCommunication

class BluetoothCommunication(context: Context): ICommunicationChannel {
    private var communication: Communication = Communication.SOCKET
    private val socketCommunication = SocketCommunication()
    private val bleManager = BleManager.getInstance()
    private val bleControlWriter = BleControlWriter.getInstance()
    /**
     * The GATT channel is a shared instance built with this context and the shared BLE manager and
     * writer.
     */
    private val gattCommunication = GattCommunication.getInstance(
        context,
        bleManager,
        bleControlWriter
    )

    /**
     * The getter runs again on every call, so a mode change reroutes later calls at once; the
     * channel that was active before is not closed by the switch.
     */
    private val activeChannel: ICommunicationChannel
        get() = when (communication) {
            Communication.SOCKET -> socketCommunication
            Communication.GATT -> gattCommunication
        }

    override fun clearSerial(): Int {
        return activeChannel.clearSerial()
    }

    override fun openComm(): Int {
        return activeChannel.openComm()
    }

    override fun closeComm(): Int {
        return activeChannel.closeComm()
    }

    override fun getByte(timeout: Int): Int {
        return activeChannel.getByte(timeout)
    }

    override fun getBuffer(buffer: ByteArray, size: IntArray, timeout: Int): Int {
        return activeChannel.getBuffer(buffer, size, timeout)
    }

    override fun sendBlock(block: ByteArray, size: Int): Int {
        return activeChannel.sendBlock(block, size)
    }

    override suspend fun getReceivedBuffer(timeout: Int): ByteArray? {
        return activeChannel.getReceivedBuffer(timeout)
    }

    override fun isConnected(): Boolean {
        return activeChannel.isConnected()
    }

    /**
     * Identifiers that start with one of the GATT prefixes, in any case, select GATT; for example,
     * "00:11:22:33:44:55" selects SOCKET.
     */
    fun setCommunication(macAddress: String) {
        communication = macAddress.getCommunication()
        gattCommunication.deviceIdentification = macAddress
        socketCommunication.macAddress = macAddress
    }

    override fun setAbort(abort: Boolean) {
        activeChannel.setAbort(abort)
    }
}
