/*
 * Carries Request and Response objects over a Bluetooth link. request serialises with
 * TerminalBluetoothMessage and writes through sendBytes, then waits in receiveMessage and decodes
 * the reply into the expected type. send and receive expose the two halves separately. Reads use
 * one buffer of at most 3072 bytes with a 10-second timeout, and a negative write or read result
 * raises PinPadCommunicationException.
 */
package br.com.obnelia.pagseguro.lib.printerbluetooth

import br.com.obnelia.pagseguro.lib.plugpagerror.PlugPagError
import br.com.obnelia.pagseguro.lib.plugpagerror.exception.PinPadCommunicationException
import br.com.obnelia.pagseguro.lib.plugpagerror.exception.PlugPagException
import br.com.obnelia.pagseguro.lib.printerbluetooth.logger.Logger
import br.com.obnelia.pagseguro.lib.tlv.delivery.request.Request
import br.com.obnelia.pagseguro.lib.tlv.delivery.response.Response
import kotlinx.serialization.serializer
import okio.ByteString
import okio.ByteString.Companion.toByteString

class Perform(val bluetooth: IBluetooth) {

    /**
     * The function is inline with reified types so that serializer<T>() and serializer<R>()
     * resolve at the call site. For the same reason, the members it calls, such as sendBytes and
     * receiveMessage, have to be public. Only PlugPagException is caught, so any other exception
     * leaves request unhandled.
     */
    inline fun <reified T : Request, reified R : Response> request(
        request: T,
        responseFailureCreatorListener: (Int) -> R
    ): R = interceptor {
        try {
            Logger.dumpRequest(request)

            val message = TerminalBluetoothMessage.Default.encodeToBluetoothMessage(serializer<T>(), request)
            Logger.dumpBytes(message)

            sendBytes(message)
            val response = receiveMessage()

            Logger.dumpBytes(response)

            TerminalBluetoothMessage.Default.decodeFromBluetoothMessage(serializer<R>(), response).also {
                Logger.dumpResponse(it)
                Logger.log("Response with success.")
            }
        } catch (plugPagException: PlugPagException) {
            Logger.log("Error on performRequest. Applying PlugPagError.", plugPagException)
            // The listener receives the result value from PlugPagError.getInstance() and builds
            // the Response that is returned in place of a decoded one.
            responseFailureCreatorListener(PlugPagError.getInstance().result)
        } finally {
            Logger.log("Closing socket on finally block.")
        }
    }

    /**
     * Runs the block and returns its value unchanged, only logging whether it was null.
     */
    inline fun <R : Response?> interceptor(block: () -> R): R {
        return block().also {
            when (it) {
                null -> Logger.log("Response is null. Nothing to intercept.")
                else -> Logger.log("Intercepting the response")
            }
        }
    }

    inline fun <reified T : Request> send(request: T) {
        Logger.dumpRequest(request)

        val message = TerminalBluetoothMessage.Default.encodeToBluetoothMessage(serializer<T>(), request)
        Logger.dumpBytes(message)

        sendBytes(message)
    }

    fun sendBytes(bytes: ByteString) {
        val result = bluetooth.writeBuffer(bytes.toByteArray(), bytes.size)
        Logger.log("Message sent with $result bytes")

        // Only a negative count is treated as failure; zero or a partial count passes.
        if (result < 0) {
            Logger.log("No bytes sent")
            throw PinPadCommunicationException()
        }
    }

    inline fun <reified R : Response> receive(): R {
        val message = receiveMessage()

        Logger.dumpBytes(message)

        val result = TerminalBluetoothMessage.Default.decodeFromBluetoothMessage(serializer<R>(), message)
        Logger.dumpResponse(result)

        return result
    }

    fun receiveMessage(): ByteString {
        try {
            val buffer = ByteArray(MAX_SIZE_RECEIVE_DATA)
            val responseSize = receiveBytes(buffer)

            Logger.log("Message received")

            // Only the first responseSize bytes are kept; for example, a reported size of 40 gives
            // a 40-byte ByteString from the 3072-byte buffer.
            return buffer.toByteString(0, responseSize)
        } catch (exception: PlugPagException) {
            throw PinPadCommunicationException()
        }
    }

    private fun receiveBytes(buffer: ByteArray): Int {
        // dataLength starts at the buffer capacity. After readBuffer returns, its first element is
        // read back as the number of bytes received.
        val dataLength = intArrayOf(MAX_SIZE_RECEIVE_DATA)
        Logger.log("Start receive bytes")

        while (true) {
            val retValue = bluetooth.readBuffer(buffer, dataLength, TIME_OUT_MS)

            when {
                retValue < 0 -> throw PinPadCommunicationException()
                else -> {
                    Logger.log("Received - size ${dataLength[0]}")
                    if (buffer.isNotEmpty())
                        return dataLength[0]
                }
            }
        }
    }

    companion object {
        private const val MAX_SIZE_RECEIVE_DATA = 3072
        private const val TIME_OUT_MS = 10_000
    }
}
