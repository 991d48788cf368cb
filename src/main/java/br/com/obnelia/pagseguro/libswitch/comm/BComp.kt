/*
 * Keeps one BluetoothCommunication for the whole process. It exposes that link as JvmStatic calls
 * that return its int codes unchanged, plus a Link for Kotlin code. initCommunication must run
 * first, because reading the lateinit channel before then throws
 * UninitializedPropertyAccessException.
 */
package br.com.obnelia.pagseguro.libswitch.comm

import android.content.Context
import br.com.obnelia.pagseguro.lib.bluetooth.BluetoothCommunication
import br.com.obnelia.pagseguro.lib.bluetooth.ICommunicationChannel

/**
 * The SDK's one link to the PinPad, static for the Java and native callers. It is a
 * BluetoothCommunication, which takes the classic socket or BLE by the PinPad's name.
 */
object BComp {

    /**
     * The static calls and Link share this instance, so a connection opened through one is open
     * for the other.
     */
    private lateinit var channel: BluetoothCommunication

    /** The link as the Kotlin helpers read it. */
    @JvmStatic
    lateinit var communication: Link
        private set

    /** Makes the link once; later calls keep it, with the PinPad chosen and its connection. */
    @JvmStatic
    fun initCommunication(context: Context) {
        if (::channel.isInitialized) return
        // The application context is kept, not the caller's, so an Activity passed in is not held.
        channel = BluetoothCommunication(context.applicationContext)
        communication = Link(channel)
    }

    /** The PinPad that OpenComm opens: its paired name or address. */
    @JvmStatic
    fun setCommunication(macAddress: String) {
        channel.setCommunication(macAddress)
    }

    @JvmStatic
    fun OpenComm(): Int = channel.openComm()

    @JvmStatic
    fun CloseComm(): Int = channel.closeComm()

    @JvmStatic
    fun SendBlock(block: ByteArray, size: Int): Int = channel.sendBlock(block, size)

    @JvmStatic
    fun GetBuffer(buffer: ByteArray, size: IntArray, timeout: Int): Int = channel.getBuffer(buffer, size, timeout)

    /**
     * The constructor is internal, so outside code gets a Link only through communication.
     */
    class Link internal constructor(private val channel: ICommunicationChannel) {
        val isConnected: Boolean
            get() = channel.isConnected()

        fun openComm(): Int = channel.openComm()

        fun sendBlock(block: ByteArray, size: Int): Int = channel.sendBlock(block, size)

        /** The byte received; a read error comes as its low byte, which is never EOT, ACK or NAK. */
        fun getByte(timeout: Int): Byte = channel.getByte(timeout).toByte()

        suspend fun getReceivedBuffer(timeout: Int): ByteArray? = channel.getReceivedBuffer(timeout)

        fun clearSerial(): Int = channel.clearSerial()
    }
}
