/*
 * Maps received control operation codes to the payload classes that parse them. Only ACK and pair
 * result have a parser; START_OPUS and STOP_OPUS are codes the send commands use, so they map to
 * null here.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.control

import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.base.BleReceiveData
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.control.data.BleReceiveAck
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.control.data.BleReceivePairResult

/** Operation codes of the control characteristic. */
object BleControlConst {
    const val OP_ACK: Byte = 1
    const val OP_START_OPUS: Byte = 3
    const val OP_STOP_OPUS: Byte = 4
    const val OP_PAIR_RESULT: Byte = 6

    /** The payload type of a received operation, or null for one that is not handled. */
    fun newDataBeanByOpCode(opCode: Byte): BleReceiveData? = when (opCode) {
        OP_ACK -> BleReceiveAck()
        OP_PAIR_RESULT -> BleReceivePairResult()
        else -> null
    }
}
