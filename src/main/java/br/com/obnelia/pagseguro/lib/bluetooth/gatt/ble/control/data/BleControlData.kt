/*
 * Defines the parsers for the two control replies and the two payload-free commands that start and
 * stop the microphone stream. Reply parsers keep their defaults until parse accepts a payload, and
 * status starts at -1, so a reply never parsed reads as failed.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.control.data

import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.base.BleReceiveData
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.base.BleSendData
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.control.BleControlConst

/** Acknowledges a sent operation: payload = its operation code, then status (0 = done). */
class BleReceiveAck : BleReceiveData() {
    var oriOpCode: Byte = 0
        private set
    private var status: Byte = -1

    override fun parse(payload: ByteArray): Boolean {
        // A 1-byte payload is rejected and leaves both fields unchanged; bytes past the second are
        // ignored.
        if (payload.size < 2) return false
        oriOpCode = payload[0]
        status = payload[1]
        return true
    }

    /**
     * Example: payload [3, 0] sets oriOpCode 3 and status 0, so it is a successful ACK of
     * OP_START_OPUS.
     */
    fun isSuccess(): Boolean = status.toInt() == 0
}

/** The outcome of pairing: payload = status (0 = paired). */
class BleReceivePairResult : BleReceiveData() {
    private var status: Byte = -1

    override fun parse(payload: ByteArray): Boolean {
        // An empty payload is rejected and status stays -1, so isPairSuccess is false.
        if (payload.isEmpty()) return false
        status = payload[0]
        return true
    }

    fun isPairSuccess(): Boolean = status.toInt() == 0
}

/** Starts the microphone's Opus stream. */
class BleSendStartOpus : BleSendData() {
    /**
     * These commands carry no payload; the op code alone identifies them.
     */
    override fun pack(): ByteArray? = null
    override fun getOpCode(): Byte = BleControlConst.OP_START_OPUS
    override fun needAck(): Boolean = true
}

/** Stops the microphone's Opus stream. */
class BleSendStopOpus : BleSendData() {
    override fun pack(): ByteArray? = null
    override fun getOpCode(): Byte = BleControlConst.OP_STOP_OPUS
    override fun needAck(): Boolean = true
}
