/*
 * Turns Android GATT callbacks into updates of the BLE layer's shared state, which the owner
 * supplies as lambdas and a mutable characteristic map. Connection changes run one at a time on a
 * single-thread IO scope under a mutex. A connect either drops a device with an unexpected name or
 * records it and starts service discovery. Discovery fills the characteristic map and requests a
 * 512-byte MTU, and the MTU reply turns on notifications for three characteristics and reports
 * MTU_CONNECTED. Incoming notifications go to the data callback or, on a coroutine, to the control
 * handler, and the enabled flag cleared on disconnect makes later callbacks return early.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.content.SharedPreferences

import androidx.core.content.edit

import br.com.obnelia.pagseguro.lib.bluetooth.enums.BluetoothStatus
import br.com.obnelia.pagseguro.lib.bluetooth.utils.BytesUtils
import br.com.obnelia.pagseguro.lib.log.SmartLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The current gatt, status, expected name and characteristic map belong to the caller; this class
 * reads and changes them only through its constructor arguments, keeping just the enabled flag
 * itself.
 */
class BleGattCallback(
    private val parameter: BleParameters,
    private val onNewControlData: suspend (ByteArray) -> Unit,
    private val sharedPreferences: SharedPreferences,
    private val characteristicMapping: MutableMap<BleCharacteristics, BluetoothGattCharacteristic>,
    private val setCurrentGatt: (BluetoothGatt?) -> Unit,
    private val onReconnectIfNeeded: suspend () -> Unit,
    private val getExpectConnectName: () -> String?,
    private val clearExpectConnectName: () -> Unit,
    private val setStatus: (BluetoothStatus) -> Unit,
    private val getStatus: () -> BluetoothStatus
) : BluetoothGattCallback() {

    /**
     * Set true on each STATE_CONNECTED and false at the end of disconnect handling; while false,
     * discovery, write, notification, MTU and service-change callbacks only log and return.
     */
    private var enabled = true
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Parallelism 1 stops two connection events from running at once, but a suspension inside
     * onReconnectIfNeeded frees the thread. The mutex then makes the next event wait until the
     * earlier one has finished.
     */
    private val connectionScope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))
    private val connectionMutex = Mutex()

    /**
     * The work is launched, so the callback thread returns at once and status updates happen later
     * on the IO thread.
     */
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
        with(connectionScope) {
            launch { connectionMutex.withLock {
                // The listener hears the raw new state before any filtering, even for a device
                // that is about to be dropped.
                parameter.statusChangedCallback.onStatusChanged(
                    gatt.device,
                    BluetoothStatus.fromCode(newState)
                )

                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    enabled = true

                    // Drop connections to any device other than the one that was requested
                    val expectName = getExpectConnectName()
                    // A null or empty expected name accepts any device. With expected "A" and a
                    // device named "B", the link is closed and nothing else changes.
                    if (!expectName.isNullOrEmpty() && gatt.device.name != expectName) {
                        gatt.disconnect()
                        // Returning here also skips setStatus below, so the stored status stays as
                        // it was.
                        return@launch
                    }

                    // Cleared only after a match, so a wrong device does not consume the expected
                    // name.
                    clearExpectConnectName()
                    setCurrentGatt(gatt)

                    if (parameter.isAutoReconnect) {
                        sharedPreferences.edit {
                            // The MAC address, not the name, is kept, and only when auto reconnect
                            // is on.
                            putString("LAST_CONNECT_DEVICE", gatt.device.address)
                        }
                    }

                    // Results arrive in onServicesDiscovered.
                    gatt.discoverServices()
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    setCurrentGatt(null)
                    characteristicMapping.clear()

                    // getStatus runs before setStatus below, so it still holds the previous state.
                    // If that was already the disconnected code, no reconnect is tried.
                    if (getStatus().code != BluetoothProfile.STATE_DISCONNECTED) {
                        onReconnectIfNeeded()
                    }

                    // Cleared after the reconnect call, so callbacks still arriving for this link
                    // are ignored until the next connect sets it again.
                    enabled = false
                }

                // A state code with no matching entry falls back to DISCONNECTED.
                setStatus(
                    BluetoothStatus.entries.firstOrNull { it.code == newState }
                        ?: BluetoothStatus.DISCONNECTED
                )
            } }

            return@with
        }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        if (!enabled) {
            SmartLog.log("BleGatt disabled")
            return
        }

        // Without the main service there is nothing to talk to, so the link is closed instead.
        gatt.getService(BleConst.LE_SERVICE_UUID)?.let { mainService ->
            characteristicMapping.clear()

            // Each entry reuses the main service when its service UUID matches and otherwise looks
            // its own service up. A missing service or characteristic leaves that key out, so
            // later map lookups for it give null.
            BleCharacteristics.entries.map { characteristicEnum ->
                val service = if (mainService.uuid == characteristicEnum.serviceUUID) {
                    mainService
                } else {
                    gatt.getService(characteristicEnum.serviceUUID)
                }

                service?.getCharacteristic(characteristicEnum.uuid)?.let { characteristic ->
                    characteristicMapping[characteristicEnum] = characteristic
                }
            }

            // The negotiated size is reported to onMtuChanged, which finishes setup.
            gatt.requestMtu(512)
        } ?: gatt.disconnect()
    }

    override fun onCharacteristicWrite(
        gatt: BluetoothGatt,
        bluetoothGattCharacteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
        if (!enabled) {
            SmartLog.log("BleGatt disabled")
            return
        }
        // Write results are only logged; nothing is retried or reported to callers.
        BleCharacteristics.from(bluetoothGattCharacteristic.uuid)?.also { characteristicEnum ->
            when {
                isSpeakerWrite(characteristicEnum) -> SmartLog.log("Speaker Write BleCharacteristics : $status")
                isControl(characteristicEnum) -> SmartLog.log("Control BleCharacteristics : $status")
                isMicNotify(characteristicEnum) -> SmartLog.log("Microfone Notify BleCharacteristics")
                isDataNotify(characteristicEnum) -> SmartLog.log("Data Notify BleCharacteristics $status")
                isDataWrite(characteristicEnum) -> SmartLog.log("Data Write BleCharacteristics $status")
                else -> SmartLog.log("BleCharacteristics not defined $status")
            }
        } ?: SmartLog.log("BleCharacteristics not found: " + bluetoothGattCharacteristic.uuid + " - " + status)
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt?,
        characteristics: BluetoothGattCharacteristic
    ) {
        // The notification is logged even when disabled, before the enabled check.
        val value = characteristics.value
        val hexString = BytesUtils.bytesToHex(value)

        SmartLog.log("onCharacteristicChanged " + characteristics.uuid + " " + hexString)

        if (!enabled) {
            SmartLog.log("BleGatt disabled")
            return
        }

        // Empty payloads are dropped before routing.
        if (value.isEmpty()) return

        BleCharacteristics
            .from(characteristics.uuid)
            ?.also { characteristicEnum ->
                when {
                    isMicNotify(characteristicEnum) -> SmartLog.log("Microphone BleCharacteristics")
                    isDataNotify(characteristicEnum) -> {
                        SmartLog.log("Data Notify BleCharacteristics: ${String(value)} - ${BytesUtils.bytesToHex(value)}")
                        // Data is passed on synchronously on the callback thread.
                        parameter.dataReceiveCallback.onDataReceived(value)
                    }
                    isControl(characteristicEnum) -> {
                        SmartLog.log("Control Notify BleCharacteristics: ${String(value)} - ${BytesUtils.bytesToHex(value)}")
                        // Control data goes through a coroutine so the suspending handler does not
                        // hold up the GATT callback thread.
                        coroutineScope.launch { onNewControlData(value) }
                    }
                    isSpeakerWrite(characteristicEnum) -> SmartLog.log("Speaker Write BleCharacteristics")
                    isDataWrite(characteristicEnum) -> SmartLog.log("Data Write BleCharacteristics")
                    else -> SmartLog.log("BleCharacteristics not defined")
                }
            }
            ?: SmartLog.log("BleCharacteristics not found: ${characteristics.uuid}")
    }

    /**
     * MTU_CONNECTED is set whatever the mtu or status values are; keys missing from the map are
     * skipped when notifications are enabled.
     */
    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) =
        with(coroutineScope) {
            launch {
                if (!enabled) {
                    SmartLog.log("BleGatt disabled")
                    return@launch
                }

                listOf(
                    BleCharacteristics.MIC_NOTIFY,
                    BleCharacteristics.DATA_NOTIFY,
                    BleCharacteristics.CONTROL
                ).forEach { key ->
                    characteristicMapping[key]?.let { characteristic ->
                        gatt.setCharacteristicNotification(characteristic, true)
                    }
                }

                setStatus(BluetoothStatus.MTU_CONNECTED)
            }

            return@with
        }

    /**
     * A fresh discovery makes onServicesDiscovered clear and rebuild the characteristic map.
     */
    override fun onServiceChanged(gatt: BluetoothGatt) =
        with(coroutineScope) {
            launch {
                if (!enabled) {
                    SmartLog.log("BleGatt disabled")
                    return@launch
                }

                gatt.discoverServices()
            }

            return@with
        }

    companion object {
        @Volatile
        private var instance: BleGattCallback? = null

        /**
         * Locks on the companion object. Once an instance exists, later calls return it and ignore
         * all their arguments, including a new parameter or map.
         */
        fun getInstance(
            parameter: BleParameters,
            onNewControlData: suspend (ByteArray) -> Unit,
            sharedPreferences: SharedPreferences,
            characteristicMapping: MutableMap<BleCharacteristics, BluetoothGattCharacteristic>,
            setCurrentGatt: (BluetoothGatt?) -> Unit,
            onReconnectIfNeeded: suspend () -> Unit,
            getExpectConnectName: () -> String?,
            clearExpectConnectName: () -> Unit,
            setStatus: (BluetoothStatus) -> Unit,
            getStatus: () -> BluetoothStatus
        ) = synchronized(this) {
            instance ?: BleGattCallback(
                parameter,
                onNewControlData,
                sharedPreferences,
                characteristicMapping,
                setCurrentGatt,
                onReconnectIfNeeded,
                getExpectConnectName,
                clearExpectConnectName,
                setStatus,
                getStatus
            ).also { instance = it }
        }
    }
}
