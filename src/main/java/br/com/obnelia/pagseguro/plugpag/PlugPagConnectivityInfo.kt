/*
 * Classifies the device's current network into a ConnectionType by reading the capabilities of the
 * active network from the system ConnectivityManager. Each failure point maps to its own error
 * value instead of throwing. Every outcome is logged through SmartLog, so callers always receive a
 * non-null type to act on.
 */
package br.com.obnelia.pagseguro.plugpag

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build

import br.com.obnelia.pagseguro.lib.log.SmartLog

class PlugPagConnectivityInfo(val context: Context) {
    fun supportsActiveNetwork() = true

    /**
     * The application context and a safe cast mean that a missing or unexpected service yields
     * null rather than an exception.
     */
    private fun getConnectivityManager(): ConnectivityManager? =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager


    @TargetApi(Build.VERSION_CODES.M)
    internal fun getConnectionType(): ConnectionType {
        val supportsActiveNetwork = supportsActiveNetwork()

        if (!supportsActiveNetwork) {
            val type = ConnectionType.ANDROID_VERSION_ERROR
            SmartLog.log("The current Android not support call getActiveNetwork() -> Use Connection type $type")
            return type
        }

        val connectivityManager = getConnectivityManager()

        if (connectivityManager != null) {
            val network: Network? = connectivityManager.activeNetwork
            SmartLog.log("Active network is $network")
            val networkCapabilities: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(network)
            SmartLog.log("Network capabilities is $networkCapabilities")

            // This is reached when there is no active network or the system reports no
            // capabilities for it.
            if (networkCapabilities == null) {
                val type = ConnectionType.CAPABILITIES_ERROR
                SmartLog.log("Network capabilities was null, returning early")
                return type
            }

            val type = ConnectionType.fromCapabilities(networkCapabilities)
            SmartLog.log("ConnectionType result is $type")
            if (type != null) {
                return type
            }
        }

        // This is reached both when the manager is unavailable and when fromCapabilities returns
        // null for the reported capabilities.
        val type = ConnectionType.CONNECTIVITY_MANAGER_ERROR
        SmartLog.log("Cannot get NetworkCapabilities -> Returning $type")
        return type
    }
}
