package br.com.obnelia.pagseguro.lib.bluetooth.utils

object BytesUtils {
    /** "0A FF ..." for logs. */
    fun bytesToHex(bytes: ByteArray): String = bytes.joinToString(" ") { "%02X".format(it) }
}
