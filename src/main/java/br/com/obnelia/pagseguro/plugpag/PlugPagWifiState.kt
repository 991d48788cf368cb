/*
 * Models the Wi-Fi states produced by PlugPagWifiInfo.generalState. Enabled carries the RSSI,
 * supplicant state and connection flag, and Invalid carries why the state could not be read. The
 * metric methods render any state as text.
 */
package br.com.obnelia.pagseguro.plugpag

import android.net.wifi.SupplicantState

sealed class PlugPagWifiState {

    object WifiManagerUnavailable: PlugPagWifiState()

    object Disabled : PlugPagWifiState()

    object Enabling : PlugPagWifiState()

    data class Enabled(
        val rssi: Int,
        val supplicantState: SupplicantState,
        val connected: Boolean
    ) : PlugPagWifiState()

    object Disabling : PlugPagWifiState()

    enum class InvalidReason {
        SUPPLICANT_STATE_NULL,
        INVALID_WIFI_STATE
    }

    data class Invalid(val reason: InvalidReason) : PlugPagWifiState()

    /**
     * Objects print their simple name, such as Disabled. The data classes Enabled and Invalid
     * generate their own toString, so the metric methods print Invalid as Invalid(reason=...).
     */
    override fun toString(): String = this::class.java.simpleName

    fun toSupplicantStateMetric(): String {
        return if (this is Enabled) {
            this.supplicantState.name
        } else this.toString()
    }

    fun toConnectedMetric(): String {
        return if (this is Enabled) {
            this.connected.toString()
        } else this.toString()
    }
}
