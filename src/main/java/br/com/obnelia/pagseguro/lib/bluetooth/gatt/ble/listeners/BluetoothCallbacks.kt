/*
 * Four single-method callbacks for link data, microphone data, status changes and wake-up; as fun
 * interfaces they accept Kotlin lambdas. Data and status arguments are nullable, so handlers must
 * check them.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.listeners

import android.bluetooth.BluetoothDevice
import br.com.obnelia.pagseguro.lib.bluetooth.enums.BluetoothStatus

fun interface BluetoothDataReceiveCallback {
    fun onDataReceived(data: ByteArray?)
}

fun interface BluetoothMicDataReceiveCallback {
    fun onMicDataReceived(data: ByteArray?)
}

fun interface BluetoothStatusChangedCallback {
    fun onStatusChanged(device: BluetoothDevice?, status: BluetoothStatus?)
}

fun interface BluetoothWakeUpCallback {
    fun onWakeUp()
}
