/*
 * A packet holder with nullable header fields, generic over its parsed payload type, plus the
 * abstract parser that payload types extend.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.base

/** One packet from the control characteristic: its header, payload and parsed payload. */
class BleReceiveBean<T> {
    var pkgType: Byte? = null
    var opCode: Byte? = null
    var length: Int = 0
    var data: ByteArray? = null
    var dataBean: T? = null
}

/** The payload of a control packet; parse returns false when it is malformed. */
abstract class BleReceiveData {
    abstract fun parse(payload: ByteArray): Boolean
}
