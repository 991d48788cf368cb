/*
 * Reports cellular state for a context by querying TelephonyManager afresh on every call and
 * mapping raw Android values into the library's own types. getModemState and getNetworkType first
 * check READ_PHONE_STATE, then translate the SIM, data and network codes. getSignalStrength works
 * in order from the manager, through the SIM card, to the registered cells. Nothing is cached
 * besides the context, so a single method can see different values if the radio changes between
 * two of its reads.
 */
package br.com.obnelia.pagseguro.plugpag

import android.content.Context
import android.telephony.CellInfo
import android.telephony.TelephonyManager

import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.plugpag.PlugPagSignalStrength.DisconnectedReason.NO_REGISTERED_CELLS
import br.com.obnelia.pagseguro.plugpag.PlugPagSignalStrength.DisconnectedReason.NO_SIM_CARD
import br.com.obnelia.pagseguro.plugpag.PlugPagSignalStrength.ErrorType.TELEPHONY_MANAGER_CELL_INFO_UNAVAILABLE
import br.com.obnelia.pagseguro.plugpag.PlugPagSignalStrength.ErrorType.TELEPHONY_MANAGER_UNAVAILABLE
import br.com.obnelia.pagseguro.plugpag.TransactionMetric.ModemConnState
import br.com.obnelia.pagseguro.plugpag.extension.getCellInfoSignalStrength
import br.com.obnelia.pagseguro.plugpag.extension.hasPermission

class PlugPagTelephonyInfo(val context: Context) {

    /**
     * Looks the service up through the application context on each call. Returns null when the
     * lookup yields nothing or a different type, and each getter below turns that null into its
     * own fallback.
     */
    fun getTelephonyManager(): TelephonyManager? {
        val systemService = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE)
        return if (systemService is TelephonyManager) systemService else null
    }

    /**
     * Null only when the manager is unavailable; getModemState then falls through to SIM_ERROR.
     */
    fun getSimState(): Int? = getTelephonyManager()?.simState

    /**
     * The raw data state integer is converted by PlugPagDataState.fromId; the result is null when
     * the manager is unavailable.
     */
    fun getDataState(): PlugPagDataState? =
        getTelephonyManager()?.dataState?.let { PlugPagDataState.fromId(it) }

    /**
     * The raw data activity value goes through fromBitset; the result is null when the manager is
     * unavailable.
     */
    fun getDataActivity(): PlugPagDataActivity? =
        getTelephonyManager()?.dataActivity?.let { PlugPagDataActivity.fromBitset(it) }

    /**
     * Checks run in order: permission, then SIM state, then data state and activity. A missing
     * permission therefore hides every SIM problem.
     */
    fun getModemState(): ModemConnState = when {
        !context.hasPermission("android.permission.READ_PHONE_STATE") ->
            ModemConnState.NO_PERMISSION

        else -> {
            // getSimState is queried once for the log and again for the decision, so the logged
            // value can differ from the one used.
            SmartLog.log("PlugPagTelephonyInfo: simState: ${getSimState()}")
            // Values of TelephonyManager.SIM_STATE_*
            when (getSimState()) {
                TelephonyManager.SIM_STATE_UNKNOWN -> ModemConnState.UNKNOWN
                TelephonyManager.SIM_STATE_ABSENT -> ModemConnState.NO_SIM

                // PIN and PUK locks both become SIM_PIN; restricted, network-locked and
                // permanently disabled cards all become SIM_BLOCKED.
                TelephonyManager.SIM_STATE_PIN_REQUIRED, TelephonyManager.SIM_STATE_PUK_REQUIRED -> ModemConnState.SIM_PIN
                TelephonyManager.SIM_STATE_CARD_RESTRICTED, TelephonyManager.SIM_STATE_NETWORK_LOCKED, TelephonyManager.SIM_STATE_PERM_DISABLED -> ModemConnState.SIM_BLOCKED
                TelephonyManager.SIM_STATE_NOT_READY -> ModemConnState.SIM_NOT_READY

                // Only a ready SIM looks at data. Any data state other than CONNECTED, including
                // null, gives NO_PPP_CONTEXT.
                TelephonyManager.SIM_STATE_READY -> {
                    SmartLog.log("PlugPagTelephonyInfo: dataState: ${getDataState()}")
                    if (getDataState() == PlugPagDataState.CONNECTED) {
                        SmartLog.log("PlugPagTelephonyInfo: dataActivity: ${getDataActivity()}")
                        // DORMANT is the only activity singled out; any other value, or null,
                        // counts as READY.
                        when (getDataActivity()) {
                            PlugPagDataActivity.DORMANT -> ModemConnState.DORMANT
                            else -> ModemConnState.READY
                        }
                    } else ModemConnState.NO_PPP_CONTEXT
                }
                else -> ModemConnState.SIM_ERROR
            }
        }
    }

    /**
     * Maps the current radio technology to a generation. Like getModemState, it reports
     * MISSING_PERMISSION before reading anything.
     */
    fun getNetworkType(): NetworkPreference = when {
        !context.hasPermission("android.permission.READ_PHONE_STATE") ->
            NetworkPreference.MISSING_PERMISSION
        else -> {
            // Null when the manager is unavailable. That null, and any type not listed below such
            // as NR, ends in UNKNOWN_TEC.
            val networkType = getTelephonyManager()?.networkType
            when (networkType) {
                TelephonyManager.NETWORK_TYPE_GPRS,
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN -> {
                    NetworkPreference.TEC_2G
                }

                TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_EVDO_B -> {
                    NetworkPreference.TEC_3G
                }

                // Only LTE maps to 4G.
                TelephonyManager.NETWORK_TYPE_LTE -> {
                    NetworkPreference.TEC_4G
                }
                else -> {
                    NetworkPreference.UNKNOWN_TEC
                }
            }
        }
    }

    /**
     * Returns an Error when telephony itself cannot be queried, and a Disconnected when it can but
     * there is nothing to measure.
     */
    fun getSignalStrength(): PlugPagSignalStrength {
        val telephonyManager = getTelephonyManager()
        return if (telephonyManager != null) {
            // A missing ICC card short-circuits to Disconnected(NO_SIM_CARD) before any cell is
            // queried.
            if (telephonyManager.hasIccCard()) {

                // runCatching turns any exception from allCellInfo into null, the same result as a
                // null list. One such exception is a SecurityException when location permission is
                // missing. Only registered cells are kept.
                val cellInfo: List<CellInfo>? = runCatching {
                    @Suppress("DEPRECATION")
                    telephonyManager.allCellInfo?.filterNotNull()?.filter { cellInfo ->
                        @Suppress("DEPRECATION")
                        cellInfo.isRegistered
                    }
                }.getOrNull()

                // Null here means the cell list could not be read at all. An empty list instead
                // means there is no registered cell.
                if (cellInfo == null) {
                    PlugPagSignalStrength.Error(TELEPHONY_MANAGER_CELL_INFO_UNAVAILABLE)
                } else {
                    // Takes the first registered cell for which getCellInfoSignalStrength yields a
                    // value, skipping cells that yield null. List order decides the result when
                    // several cells qualify.
                    val cellSignalStrength =
                        cellInfo.mapNotNull { cellInfo -> cellInfo.getCellInfoSignalStrength() }
                            .firstOrNull()
                    cellSignalStrength?.let {
                        PlugPagSignalStrength.fromCellSignalStrength(cellSignalStrength)
                            .also { level ->
                                SmartLog.log("Returning signalStrength -> $level")
                            }
                    } ?: run {
                        // Reached when no registered cell exists, or when none of them yields a
                        // signal strength.
                        PlugPagSignalStrength.Disconnected(NO_REGISTERED_CELLS)
                    }
                }
            } else PlugPagSignalStrength.Disconnected(NO_SIM_CARD).also {
                SmartLog.log("No icc card -> $it")
            }
        } else PlugPagSignalStrength.Error(TELEPHONY_MANAGER_UNAVAILABLE).also {
            SmartLog.log("Cannot get TelephonyManager -> $it")
        }
    }
}
