/*
 * A log helper that forwards to DataBytes, so hex formatting lives in one place.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.utils

import br.com.obnelia.pagseguro.lib.bluetooth.gatt.DataBytes

object BytesUtils {
    /** "0A FF ..." for logs. */
    fun bytesToHex(bytes: ByteArray): String = DataBytes.bytesToHex(bytes)
}
