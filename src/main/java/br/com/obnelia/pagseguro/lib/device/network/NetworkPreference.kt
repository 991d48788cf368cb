/*
 * Network.currentNetworkPreference returns these; UNKNOWN covers no telephony service, no
 * permission and unlisted radio types.
 */
package br.com.obnelia.pagseguro.lib.device.network

/** Generation of the mobile data network, with the [description] metrics report. */
enum class NetworkPreference(val description: String) {
    NETWORK_2G("2G"),
    NETWORK_3G("3G"),
    NETWORK_4G("4G"),
    NETWORK_5G("5G"),
    UNKNOWN("UNKNOWN")
}
