/*
 * Maps the transports in Android NetworkCapabilities to an internal connection value and logs the
 * result of each mapping.
 */
package br.com.obnelia.pagseguro.plugpag

import android.net.NetworkCapabilities
import br.com.obnelia.pagseguro.lib.log.SmartLog

/**
 * Each constant carries a numeric id. fromCapabilities only ever returns DISCONNECTED, WIFI, GPRS
 * or ETHERNET.
 */
internal enum class ConnectionType(val id: Int) {
    DISCONNECTED(0),
    GPRS(1),
    WIFI(2),
    FALLBACK(3),
    ETHERNET(4),
    ANDROID_VERSION_ERROR(5),
    CONNECTIVITY_MANAGER_ERROR(6),
    CAPABILITIES_ERROR(7);

    companion object {
        fun fromCapabilities(capabilities: NetworkCapabilities): ConnectionType {
            return with(capabilities) {
                // The checks run in order, so a network that reports both Wi-Fi and cellular maps
                // to WIFI.
                when {
                    hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                        WIFI
                    }
                    hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                        GPRS
                    }
                    hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                        ETHERNET
                    }
                    else -> {
                        // Any other transport, or no transport at all, falls back to DISCONNECTED.
                        DISCONNECTED.also {
                            SmartLog.log("No transport mapped on capabilities!")
                        }
                    }
                }
            }.also {
                SmartLog.log("Returning $it")
            }
        }
    }
}
