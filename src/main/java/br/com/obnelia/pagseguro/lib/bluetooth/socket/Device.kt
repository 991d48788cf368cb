/*
 * Wraps a BluetoothDevice so a caller can open a Connection over the serial port profile.
 * Instances come only from forThis, as the constructor is private. connect creates an RFCOMM
 * socket and connects it. On failure it closes the socket and throws CouldNotEstablishConnection,
 * or CouldNotCloseSocketException when the close also fails.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.socket

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.CouldNotCloseSocketException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.CouldNotCreateSocketException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.CouldNotEstablishConnection
import java.io.IOException
import java.util.UUID

/**
 * A paired device reached over RFCOMM on the serial port profile.
 */
@SuppressLint("MissingPermission")
class Device private constructor(private val device: BluetoothDevice) {

    fun address(): String = device.address

    /**
     * Null while the device's name is not yet known.
     */
    fun name(): String? = device.name

    /** Opens a socket to the device; a socket that fails to connect is closed before the error. */
    fun connect(): Connection {
        val socket = try {
            device.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE)
        } catch (e: IOException) {
            throw CouldNotCreateSocketException()
        }
        try {
            // connect() blocks until the link is up or fails, so this method must run off the main
            // thread.
            socket.connect()
        } catch (e: IOException) {
            try {
                socket.close()
            } catch (e: IOException) {
                throw CouldNotCloseSocketException()
            }
            throw CouldNotEstablishConnection()
        }
        return Connection(socket)
    }

    companion object {
        /**
         * The well-known Serial Port Profile UUID, which RFCOMM serial links use.
         */
        private val SERIAL_PORT_PROFILE: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

        fun forThis(device: BluetoothDevice): Device = Device(device)
    }
}
