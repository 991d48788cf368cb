/*
 * Reports Wi-Fi state and signal strength by querying WifiManager on each call. generalState turns
 * the manager's enabled flag, state code and connection info into a PlugPagWifiState.
 * getSignalStrength maps that state onto PlugPagSignalStrength, converting RSSI to a level only
 * for a link that is both enabled and connected. The companion holds the level range used for that
 * conversion and is shared by all instances.
 */
package br.com.obnelia.pagseguro.plugpag

import android.content.Context
import android.net.wifi.WifiManager
import android.net.wifi.WifiManager.WIFI_STATE_DISABLED
import android.net.wifi.WifiManager.WIFI_STATE_DISABLING
import android.net.wifi.WifiManager.WIFI_STATE_ENABLED
import android.net.wifi.WifiManager.WIFI_STATE_ENABLING

import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.plugpag.PlugPagSignalStrength.DisconnectedReason.WIFI_NOT_CONNECTED
import br.com.obnelia.pagseguro.plugpag.PlugPagSignalStrength.DisconnectedReason.WIFI_NOT_ENABLED
import br.com.obnelia.pagseguro.plugpag.PlugPagSignalStrength.ErrorType.WIFI_MANAGER_UNAVAILABLE
import br.com.obnelia.pagseguro.plugpag.PlugPagWifiState.InvalidReason.INVALID_WIFI_STATE
import br.com.obnelia.pagseguro.plugpag.PlugPagWifiState.InvalidReason.SUPPLICANT_STATE_NULL
import br.com.obnelia.pagseguro.plugpag.extension.getConnected

class PlugPagWifiInfo(val context: Context) {

    companion object {
        val MIN_WIFI_STRENGTH = PlugPagSignalStrength.StrengthLevel.minLevel.level
        val MAX_WIFI_STRENGTH = PlugPagSignalStrength.StrengthLevel.maxLevel.level

        /**
         * Number of levels in the inclusive range. If the levels ran 0 to 4 this is 5, so
         * calculateSignalLevel returns 0 to 4, the same range fromLevel receives.
         */
        val levelCount = MAX_WIFI_STRENGTH - MIN_WIFI_STRENGTH + 1

        /**
         * Callable without an instance. WifiManager.calculateSignalLevel buckets the RSSI into
         * levelCount steps, and the bucket index is passed to fromLevel.
         */
        fun rssiToStrength(rssi: Int): PlugPagSignalStrength =
            PlugPagSignalStrength.fromLevel(WifiManager.calculateSignalLevel(rssi, levelCount))
    }

    /**
     * Returns null when the lookup yields nothing or a different type; generalState reports that
     * case as WifiManagerUnavailable.
     */
    fun getWifiManager(): WifiManager? {
        val systemService = context.applicationContext.getSystemService(Context.WIFI_SERVICE)
        return if (systemService is WifiManager) systemService else null
    }

    fun getSignalStrength(): PlugPagSignalStrength {
        // Disabled, Enabling, Disabling and Invalid all fall into the else branch and report
        // WIFI_NOT_ENABLED.
        val wifiSignalStrength = when (val wifiState = generalState()) {

            is PlugPagWifiState.WifiManagerUnavailable -> {
                PlugPagSignalStrength.Error(WIFI_MANAGER_UNAVAILABLE)
            }

            is PlugPagWifiState.Enabled -> {
                // An enabled radio without a connection reports WIFI_NOT_CONNECTED rather than a
                // weak level.
                if (wifiState.connected) rssiToStrength(wifiState.rssi)
                    .also {
                        SmartLog.log("rssi -> ${wifiState.rssi}")
                    }
                else PlugPagSignalStrength.Disconnected(WIFI_NOT_CONNECTED)
            }

            else -> {
                PlugPagSignalStrength.Disconnected(WIFI_NOT_ENABLED)
            }
        }
        SmartLog.log("wifiSignalStrength -> $wifiSignalStrength")
        return wifiSignalStrength
    }

    fun generalState(): PlugPagWifiState {
        return getWifiManager()?.let { wifiManager ->
            when {
                // isWifiEnabled is checked before the state code, so the DISABLED branch below is
                // reached only if the two reads disagree.
                !wifiManager.isWifiEnabled -> PlugPagWifiState.Disabled

                else -> when (wifiManager.wifiState) {
                    WIFI_STATE_DISABLING -> PlugPagWifiState.Disabling
                    WIFI_STATE_ENABLING -> PlugPagWifiState.Enabling
                    WIFI_STATE_DISABLED -> PlugPagWifiState.Disabled
                    WIFI_STATE_ENABLED -> {
                        // connectionInfo is fetched again for each field, so the values can come
                        // from separate snapshots.
                        when (wifiManager.connectionInfo.supplicantState) {
                            null -> PlugPagWifiState.Invalid(SUPPLICANT_STATE_NULL)
                            else ->
                                PlugPagWifiState.Enabled(
                                    rssi = wifiManager.connectionInfo.rssi,
                                    supplicantState = wifiManager.connectionInfo.supplicantState,
                                    connected = wifiManager.connectionInfo.getConnected()
                                )
                        }
                    }
                    else -> PlugPagWifiState.Invalid(INVALID_WIFI_STATE)
                }
            }
        } ?: run {
            // This return exits generalState directly from inside the run block.
            SmartLog.log("Cannot get WifiManager -> returning WIFI_MANAGER_ERROR")
            return PlugPagWifiState.WifiManagerUnavailable
        }
    }
}
