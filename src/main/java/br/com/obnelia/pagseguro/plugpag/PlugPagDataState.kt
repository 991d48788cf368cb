/*
 * Maps the TelephonyManager data-connection state constants to an enum. fromId returns the entry
 * whose id equals the given value, or null when none matches.
 */
package br.com.obnelia.pagseguro.plugpag

import android.telephony.TelephonyManager

enum class PlugPagDataState(val id: Int) {
    DISCONNECTED(TelephonyManager.DATA_DISCONNECTED),
    CONNECTING(TelephonyManager.DATA_CONNECTING),
    CONNECTED(TelephonyManager.DATA_CONNECTED),
    SUSPENDED(TelephonyManager.DATA_SUSPENDED);

    companion object {
        fun fromId(id: Int): PlugPagDataState? =
            values().firstOrNull {
                it.id == id
            }
    }
}
