/*
 * Finds paired Bluetooth devices and wraps them in Device. The adapter comes from
 * BluetoothFallback once per instance and may be null; the lookups then throw
 * NoDeviceFoundException.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.core

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.AdapterUnavailableException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.NoDeviceFoundException
import br.com.obnelia.pagseguro.lib.bluetooth.socket.BluetoothFallback
import br.com.obnelia.pagseguro.lib.bluetooth.socket.Device
import java.util.Locale

internal class Adapter {

    private val adapter: BluetoothAdapter? = BluetoothFallback.adapter()
    /**
     * A fixed locale keeps the uppercase comparisons independent of the phone's default locale.
     */
    private var localeBr = Locale("pt", "BR")

    fun checkAvailability() {
        if (adapter == null) {
            throw AdapterUnavailableException()
        }
    }

    /**
     * Null when no bonded device has this name or address, so the caller can fall back.
     */
    fun deviceByAddress(macAddress: String): Device? {

        if (adapter == null) {
            throw NoDeviceFoundException()
        }

        if (macAddress.isEmpty()){
            throw NoDeviceFoundException()
        }

        // The input may be a device name or an address, and case is ignored; the first paired
        // match wins, and devices with no name match only by address.
        val device = adapter.bondedDevices.firstOrNull { device ->
            macAddress.uppercase(localeBr) == device.name?.uppercase(localeBr)
                    || macAddress.uppercase(localeBr) == device.address.uppercase(localeBr)
        }

        // A device path (e.g. a serial port) is no Bluetooth address: it never reaches the adapter
        val address = device?.address?.uppercase(localeBr) ?: if(macAddress.contains("/dev/")){
            throw NoDeviceFoundException()
        }else{
            return null
        }

        // The address comes from the paired device, already uppercased, so getRemoteDevice
        // receives the uppercase form it requires.
        val bluetoothDevice = adapter.getRemoteDevice(address)

        BluetoothFallback.tryToResetConnection(bluetoothDevice)

        return Device.forThis(bluetoothDevice)

    }

    /**
     * Returns the first paired device that has any non-null name.
     */
    fun deviceByPrefix(): Device = getDevice { it.name != null }

    fun deviceByName(name: String): Device = getDevice { it.name == name }

    /**
     * Unlike deviceByAddress, a miss here always throws and never returns null.
     */
    private fun getDevice(action: (BluetoothDevice) -> Boolean): Device {
        val adapter = adapter ?: throw NoDeviceFoundException()

        return adapter.bondedDevices.firstOrNull(action)?.let { Device.forThis(it) }
            ?: throw NoDeviceFoundException()
    }

}
