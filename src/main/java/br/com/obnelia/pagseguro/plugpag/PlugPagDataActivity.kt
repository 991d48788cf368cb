/*
 * Wraps the TelephonyManager data-activity constants in an enum. fromBitset matches the raw value
 * by exact equality and returns null for any value that has no entry.
 */
package br.com.obnelia.pagseguro.plugpag

import android.telephony.TelephonyManager

enum class PlugPagDataActivity(val bitset: Int) {
    NONE(TelephonyManager.DATA_ACTIVITY_NONE),
    IN(TelephonyManager.DATA_ACTIVITY_IN),
    OUT(TelephonyManager.DATA_ACTIVITY_OUT),
    IN_OUT(TelephonyManager.DATA_ACTIVITY_INOUT),
    DORMANT(TelephonyManager.DATA_ACTIVITY_DORMANT);

    companion object {
        fun fromBitset(bitset: Int): PlugPagDataActivity? =
            values().firstOrNull {
                it.bitset == bitset
            }
    }
}
