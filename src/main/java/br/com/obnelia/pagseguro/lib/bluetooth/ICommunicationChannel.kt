/*
 * Declares the byte-level operations a PinPad transport offers, from opening, clearing and closing
 * the link to single-byte, buffered and block transfers. Calls report their outcome as Int codes
 * rather than exceptions, so callers must check each result against the success values and the
 * error base.
 */
package br.com.obnelia.pagseguro.lib.bluetooth

/**
 * A serial-port-like byte link to the PinPad. Results of 1 (or a byte count) mean success; negative
 * results are error codes below [CommunicationConstants.getErrBase].
 */
interface ICommunicationChannel {
    fun clearSerial(): Int
    fun openComm(): Int
    fun closeComm(): Int

    /** The next byte received (0..255) within [timeout] ms, or a negative error code. */
    fun getByte(timeout: Int): Int

    /** Reads into [buffer] up to size[0] bytes; size[0] then holds the count read. */
    fun getBuffer(buffer: ByteArray, size: IntArray, timeout: Int): Int
    fun sendBlock(block: ByteArray, size: Int): Int

    /** What arrived within [timeout] ms, or null when nothing did. */
    suspend fun getReceivedBuffer(timeout: Int): ByteArray?
    fun isConnected(): Boolean
    fun setAbort(abort: Boolean)
}
