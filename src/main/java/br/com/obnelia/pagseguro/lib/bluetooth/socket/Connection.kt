/*
 * Wraps a connected RFCOMM socket with reads that poll for data, writes that flush at once, and
 * close steps that each raise their own exception. Every read first waits in awaitData, checking
 * available() every 10 ms until bytes arrive, the timeout passes (TimeoutException), or
 * setAbort(true) is seen (InterruptedException). IOExceptions are turned into the types from
 * BluetoothExceptions, so callers catch by failing step.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.socket

import android.bluetooth.BluetoothSocket
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.CouldNotCloseException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.CouldNotCloseInputStreamException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.CouldNotCloseOutputStreamException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.CouldNotFlushStreamException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.CouldNotReadFromInputStreamException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.CouldNotWriteToOutputStreamException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.OutputStreamNotAvailableException
import java.io.IOException
import java.util.AbstractMap
import java.util.concurrent.TimeoutException
import kotlin.math.min

/**
 * An open RFCOMM socket and its streams. Reads wait for data up to a timeout; an abort ends the
 * wait with InterruptedException.
 */
class Connection(socket: BluetoothSocket) {

    /**
     * Null after dispose; the streams are still held, since they were taken from the socket once
     * at construction.
     */
    var socket: BluetoothSocket? = socket
        private set
    private val input = socket.inputStream
    private val output = socket.outputStream

    /**
     * Volatile so that a setAbort from another thread is seen by the polling loop in awaitData.
     */
    @Volatile
    private var abort = false

    /** One byte, 0..255. */
    fun read(timeout: Int): Int {
        // Waiting first means input.read() is reached only when a byte is already available.
        awaitData(timeout)
        val byte = try {
            input.read()
        } catch (e: IOException) {
            throw CouldNotReadFromInputStreamException()
        }
        // read() returns -1 at end of stream, which here means the link has closed.
        if (byte < 0) throw CouldNotReadFromInputStreamException()
        return byte
    }

    /** Reads what has arrived, at most size[0] bytes, and puts the count in size[0]. */
    fun readBlock(buffer: ByteArray, size: IntArray, timeout: Int) {
        awaitData(timeout)
        val count = try {
            // Reads at most the smaller of size[0] and the buffer length: size[0] 64 with a
            // 32-byte buffer reads up to 32, and fewer if fewer have arrived.
            input.read(buffer, 0, min(size[0], buffer.size))
        } catch (e: IOException) {
            throw CouldNotReadFromInputStreamException()
        }
        if (count < 0) throw CouldNotReadFromInputStreamException()
        size[0] = count
    }

    fun send(data: ByteArray) {
        // socket.outputStream is a Java platform type, so this check turns a null stream into a
        // typed exception.
        val out = output ?: throw OutputStreamNotAvailableException()
        try {
            out.write(data)
        } catch (e: IOException) {
            throw CouldNotWriteToOutputStreamException()
        }
        try {
            // Flushing after every write pushes the whole block out without waiting for more data.
            out.flush()
        } catch (e: IOException) {
            throw CouldNotFlushStreamException()
        }
    }

    /** Drops what is waiting to be read: key = bytes available, value = bytes skipped. */
    fun clear(): Map.Entry<Int, Long> {
        // available() counts only what is already buffered, so bytes still in transit after this
        // call are not dropped.
        val available = input.available()
        return AbstractMap.SimpleEntry(available, input.skip(available.toLong()))
    }

    fun close() {
        // Closed in the order input, output, socket; a failure stops the remaining steps, and its
        // exception names the step.
        try {
            input.close()
        } catch (e: IOException) {
            throw CouldNotCloseInputStreamException()
        }
        try {
            output.close()
        } catch (e: IOException) {
            throw CouldNotCloseOutputStreamException()
        }
        try {
            socket?.close()
        } catch (e: IOException) {
            throw CouldNotCloseException()
        }
    }

    /** Closes whatever can be closed and forgets the socket. */
    fun dispose() {
        // Errors from close are ignored, so the socket reference is always cleared.
        runCatching { close() }
        socket = null
    }

    fun setAbort(abort: Boolean) {
        this.abort = abort
    }

    private fun awaitData(timeout: Int) {
        // Example: timeout 500 sets a deadline 500,000,000 ns ahead; the Long multiplier keeps
        // timeout 5000 from overflowing Int. With timeout 0 and no data, the first check already
        // throws TimeoutException.
        val end = System.nanoTime() + timeout * 1_000_000L
        while (available() <= 0) {
            if (abort) {
                // The flag is cleared before throwing, so one abort ends one wait and the next
                // read waits normally.
                abort = false
                throw InterruptedException()
            }
            if (System.nanoTime() >= end) throw TimeoutException()
            // Sleeping 10 ms between checks means a wait can pass its deadline by about one poll.
            Thread.sleep(POLL_MS)
        }
    }

    private fun available(): Int = try {
        input.available()
    } catch (e: IOException) {
        throw CouldNotReadFromInputStreamException()
    }

    private companion object {
        const val POLL_MS = 10L
    }
}
