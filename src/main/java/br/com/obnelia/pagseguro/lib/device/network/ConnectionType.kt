/*
 * Names the transport Network.currentConnectionType reports; cellular maps to
 * CONNECTION_TYPE_GPRS, whatever its generation.
 */
package br.com.obnelia.pagseguro.lib.device.network

/** Transport of the active network; metrics store it by name. */
enum class ConnectionType {
    CONNECTION_TYPE_NONE,
    CONNECTION_TYPE_WIFI,
    CONNECTION_TYPE_GPRS,
    CONNECTION_TYPE_ETHERNET,
    CONNECTION_TYPE_OTHER
}
