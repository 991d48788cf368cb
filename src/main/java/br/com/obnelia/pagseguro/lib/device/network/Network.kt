/*
 * Reports the active network's transport and the mobile data generation through Android system
 * services. Both methods share one Context fetched from GlobalScope on first use, so the
 * application Context must be registered before either is called, or the lookup throws
 * IllegalStateException. Neither method caches its result; each call asks the system again.
 */
package br.com.obnelia.pagseguro.lib.device.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import kotlin.reflect.typeOf

/** The device's active network, read from the application Context registered in GlobalScope. */
object Network {

    /**
     * The anonymous FullInjectType subclass only carries typeOf<Context>(), the key the Context
     * must be registered under.
     */
    private val context: Context by lazy {
        GlobalScope.getInstance(object : FullInjectType<Context>(typeOf<Context>()) {}.type)
    }

    /** Transport of the active network; Wi-Fi wins over cellular, cellular over Ethernet. */
    fun currentConnectionType(): ConnectionType {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        // A missing ConnectivityManager, no active network, or no capabilities for it all return
        // CONNECTION_TYPE_NONE before any transport check.
        val capabilities = manager?.getNetworkCapabilities(manager.activeNetwork)
            ?: return ConnectionType.CONNECTION_TYPE_NONE
        // Transports not listed here, such as Bluetooth, fall to CONNECTION_TYPE_OTHER.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectionType.CONNECTION_TYPE_WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectionType.CONNECTION_TYPE_GPRS
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectionType.CONNECTION_TYPE_ETHERNET
            else -> ConnectionType.CONNECTION_TYPE_OTHER
        }
    }

    /** Generation of the mobile data network; UNKNOWN without the phone-state permission. */
    fun currentNetworkPreference(): NetworkPreference {
        // runCatching turns an exception from dataNetworkType, such as the SecurityException
        // raised without the permission, into null; a missing TelephonyManager also gives null.
        val type = runCatching {
            context.getSystemService(TelephonyManager::class.java)?.dataNetworkType
        }.getOrNull()
        // Example: NETWORK_TYPE_HSPAP gives NETWORK_3G; null or an unlisted code gives UNKNOWN.
        return when (type) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN -> NetworkPreference.NETWORK_2G
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP -> NetworkPreference.NETWORK_3G
            TelephonyManager.NETWORK_TYPE_LTE -> NetworkPreference.NETWORK_4G
            TelephonyManager.NETWORK_TYPE_NR -> NetworkPreference.NETWORK_5G
            else -> NetworkPreference.UNKNOWN
        }
    }
}
