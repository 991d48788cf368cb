/*
 * Keeps the default Bluetooth adapter in a singleton, fetched lazily on first use and again after
 * resetAdapter clears it. tryToResetConnection goes through the same cached adapter.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.socket

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice

/**
 * The default adapter, fetched again after a reset, and the steps that help a new RFCOMM link.
 */
object BluetoothFallback {

    private var adapter: BluetoothAdapter? = null

    /** Null on a device without Bluetooth. */
    fun adapter(): BluetoothAdapter? = adapter ?: BluetoothAdapter.getDefaultAdapter().also { adapter = it }

    /** A running discovery slows the connection to [device] down, so it is stopped. */
    @SuppressLint("MissingPermission")
    fun tryToResetConnection(device: BluetoothDevice) {
        // runCatching swallows any failure, including a missing permission, so the connection
        // attempt goes on regardless.
        runCatching { adapter()?.cancelDiscovery() }
    }

    fun resetAdapter() {
        // The next adapter() call fetches the default adapter again.
        adapter = null
    }
}
