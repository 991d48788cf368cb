/*
 * Returns a cell's signal-strength object, so callers can read strength without checking which
 * concrete CellInfo subclass they hold.
 */
package br.com.obnelia.pagseguro.plugpag.extension

import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrength

/**
 * Any other CellInfo subtype gives null.
 */
internal fun CellInfo.getCellInfoSignalStrength(): CellSignalStrength? = when (this) {
    is CellInfoGsm -> cellSignalStrength
    is CellInfoCdma -> cellSignalStrength
    is CellInfoLte -> cellSignalStrength
    is CellInfoWcdma -> cellSignalStrength
    else -> null
}
