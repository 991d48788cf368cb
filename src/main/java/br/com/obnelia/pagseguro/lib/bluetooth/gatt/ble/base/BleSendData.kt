/*
 * Frames outgoing packets: subclasses supply the opcode, payload and ack flag, and toSendBytes()
 * prepends a three-byte header.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.base

abstract class BleSendData {
    companion object {

        /** Leading 0x04 byte + OP_CODE + PAYLOAD SIZE */
        const val HEADER_SIZE = 3
        const val TAG = "BleSendData"
    }

    abstract fun pack(): ByteArray?

    abstract fun getOpCode(): Byte

    abstract fun needAck(): Boolean
    fun toSendBytes(): ByteArray {
        val payloadData = pack()
        val payloadSize = payloadData?.size ?: 0
        val sendData = ByteArray(HEADER_SIZE + payloadSize)

        sendData[0] = 4
        sendData[1] = getOpCode()
        // The size fits one byte: a 10-byte payload gives a 13-byte frame with 10 at index 2.
        sendData[2] = payloadSize.toByte()
        // When pack() returns null, the frame is the header alone with size 0.
        if (payloadData != null) {
            System.arraycopy(payloadData, 0, sendData, HEADER_SIZE, payloadSize)
        }

        return sendData
    }
}
