/*
 * Maps integer link-state codes to named Bluetooth statuses, with a reverse lookup by code.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.enums

enum class BluetoothStatus(val code: Int) {
    DISCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2),
    PAIRED(12),
    DISCONNECTING(3),
    MTU_CONNECTED(-9999);

    companion object {
        /**
         * Returns null for any unlisted code, so MTU_CONNECTED is never produced here.
         */
        fun fromCode(code: Int): BluetoothStatus? {
            return when (code) {
                0 -> DISCONNECTED
                1 -> CONNECTING
                2 -> CONNECTED
                3 -> DISCONNECTING
                12 -> PAIRED
                else -> null
            }
        }
    }
}
