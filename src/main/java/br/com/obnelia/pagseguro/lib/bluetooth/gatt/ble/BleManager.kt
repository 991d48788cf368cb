package br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresApi

import br.com.obnelia.pagseguro.lib.bluetooth.enums.BluetoothStatus
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.DataBytes
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.base.BleReceiveBean
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.base.BleReceiveData
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.control.BleControlConst
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.control.data.BleReceiveAck
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.control.data.BleReceivePairResult
import br.com.obnelia.pagseguro.lib.bluetooth.utils.BytesUtils
import br.com.obnelia.pagseguro.lib.bluetooth.utils.FunctionVoid
import br.com.obnelia.pagseguro.lib.bluetooth.utils.FunctionVoid1
import br.com.obnelia.pagseguro.lib.log.SmartLog

import java.util.Locale

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

/**
 * BleManager is a Singleton responsible for managing Bluetooth Low Energy (BLE) communications.
 * It handles device scanning, connection, data transmission, and disconnection processes.
 */
class BleManager private constructor() {
    
    companion object {
        const val TAG = "BleManager"                          // Tag used for logging
        const val DELAY_CONNECTED = 15_000L                   // Default delay of 15 seconds
        const val DELAY_DISCONNECTED = 5 * 1000L              // Default delay of 5 seconds
        const val SCAN_PERIOD = 10_000L                       // Length of a scan: 10 seconds

        @Volatile
        private var INSTANCE: BleManager? = null

        /**
         * Retrieves the singleton instance of [BleManager], initializing it if necessary.
         *
         * @return The singleton instance of [BleManager].
         */
        fun getInstance() = synchronized(this) {
            // Every call takes the lock; the instance is created once and published through the
            // volatile field.
            INSTANCE ?: BleManager().also {
                INSTANCE = it
            }
        }
    }
    
    private var isInitialized = false                         // Flag to check if the BLE manager is initialized

    private lateinit var context: Context                     // Application context
    private lateinit var parameter: BleParameters             // BLE parameters configured by the library user

    private var bluetoothManager: BluetoothManager? = null    // BluetoothManager instance
    private val bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    private lateinit var sharedPreferences: SharedPreferences // SharedPreferences for storing settings

    var currentGatt: BluetoothGatt? = null                    // Current GATT connection
        private set

    private var callback: BleGattCallback? = null             // GattCallback instance

    private var expectConnectName: String? = null             // Name of the expected device to connect

    private var bluetoothLeScanner: BluetoothLeScanner? = bluetoothAdapter.bluetoothLeScanner

    private var disconnecting = false                         // Flag indicating disconnection in progress

    /**
     * Filled by BleGattCallback. The write methods look characteristics up here and skip the write
     * when a key is absent.
     */
    private val characteristicMapping = HashMap<BleCharacteristics, BluetoothGattCharacteristic>()

    private val _currentStatus = MutableStateFlow(BluetoothStatus.DISCONNECTED)
    internal val currentStatus: StateFlow<BluetoothStatus> = _currentStatus

    /**
     * Initializes the [BleManager] with the provided [Context] and [BleParameters].
     *
     * Essential for setting up BLE operations and must be called before performing any BLE actions.
     *
     * @param context The application context.
     * @param parameter The BLE parameters for configuration.
     */
    fun init(context: Context, parameter: BleParameters) {
        // Later calls are ignored, including ones with a different context or parameters.
        if (isInitialized) return

        this.context = context
        this.parameter = parameter

        bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // The callback receives the same preferences; reconnectIfExists reads LAST_CONNECT_DEVICE
        // from them.
        sharedPreferences = context.getSharedPreferences("NewlandBtSdk", Context.MODE_PRIVATE)
        isInitialized = true
    }

    /**
     * Ensures that the BLE manager has been initialized before performing BLE operations.
     *
     * Throws an exception if [init] has not been called, preventing erroneous BLE usage.
     */
    private fun checkInit() {
        SmartLog.log("checkInit: ${isInitialized}")
        if (!this.isInitialized) {
            throw IllegalStateException("BleManager not initialized")
        }
    }

    /**
     * Starts scanning for BLE devices and invokes callbacks when devices are found or scanning completes.
     *
     * @param onNewDevice Callback triggered when a new BLE device is found matching the criteria.
     * @param onFinish Callback triggered when scanning finishes, [SCAN_PERIOD] after it started.
     */
    @SuppressLint("MissingPermission")
    fun scan(onNewDevice: FunctionVoid1<BluetoothDevice>, onFinish: FunctionVoid) {
        checkInit()

        // The scanner is null while Bluetooth is off, so it is fetched again on each scan. If it
        // is still null, the scan does nothing and neither callback fires.
        bluetoothLeScanner = bluetoothLeScanner
            ?: BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner

        val settings: ScanSettings = ScanSettings.Builder()
            .setReportDelay(0L)
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build()

        val scanCallback = object : ScanCallback() {
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                // Filter discovered devices based on their name
                val deviceName = result.device.name ?: return
                // The match is case-sensitive and by substring. Devices that advertise no name are
                // skipped. The same device can be reported repeatedly, so onNewDevice may run more
                // than once for it.
                if(deviceName.contains("PagBank") || deviceName.contains("ME25")) {
                   onNewDevice.invoke(result.device)
                }
            }

            // Not reached: a report delay of 0 delivers results one by one through onScanResult.
            override fun onBatchScanResults(results: MutableList<ScanResult>) {
                // Callback when batch scan results are available
                onFinish.invoke()
            }

            // A failure is only logged; onFinish still fires when the scan period ends.
            override fun onScanFailed(errorCode: Int) {
                // Callback when scanning fails
                SmartLog.log("Scan failed with error code: $errorCode")
            }
        }
        bluetoothLeScanner?.let { scanner ->
            // An empty filter list reports every advertiser; the name check above does the selection.
            scanner.startScan(emptyList(), settings, scanCallback)
            // A report delay of 0 never ends the scan by itself, so it is stopped here. If Bluetooth
            // was turned off meanwhile, the scan has ended already and stopScan would throw.
            Handler(Looper.getMainLooper()).postDelayed({
                if (bluetoothAdapter.isEnabled) scanner.stopScan(scanCallback)
                onFinish.invoke()
            }, SCAN_PERIOD)
        }
    }

    /**
     * Connects to a BLE device using its MAC address.
     *
     * This function blocks while it initiates a connection to the specified BLE device and waits until the status reaches [BluetoothStatus.MTU_CONNECTED]. If the device is already connected, it returns without reconnecting. If the status is not reached within [DELAY_CONNECTED], the wait fails with a timeout.
     *
     * @param mac The MAC address of the BLE device to connect to.
     */
    @SuppressLint("MissingPermission")
    fun connectByMac(mac: String) {
        SmartLog.log("ConnectByMac called")
        checkInit()

        runBlocking<Unit> {
            // The callback is created once and reused for every later connection. It shares the
            // characteristic map and preferences owned here.
            if (callback == null) {
                SmartLog.log("callback is null, setting new callback")
                callback = BleGattCallback.getInstance(
                    parameter,
                    ::onNewControlData, // onNewControlData
                    sharedPreferences,
                    characteristicMapping,
                    setCurrentGatt = { newGatt ->
                        currentGatt = newGatt
                    },
                    // Callback executed when a device is connected
                    onReconnectIfNeeded = ::reconnectIfExists,
                    getExpectConnectName = {
                        expectConnectName
                    },
                    clearExpectConnectName = {
                        expectConnectName = null
                    },
                    setStatus = {
                        // Callback executed when the status changes
                        _currentStatus.value = it
                    },
                    getStatus = {
                        currentStatus.value
                    }
                )
            }

            val remoteDevice: BluetoothDevice =
                bluetoothAdapter.getRemoteDevice(mac.uppercase(Locale.ROOT))
            val connectionState = bluetoothManager?.getConnectionState(remoteDevice, BluetoothProfile.GATT)
            SmartLog.log("ConnectByMac connection state: $connectionState")
            // The early return needs both the system GATT state and a non-null currentGatt. If
            // either is missing, connectGatt is called again.
            if (connectionState == BluetoothProfile.STATE_CONNECTED && currentGatt != null) {
                SmartLog.log("Device already connected")
                return@runBlocking
            }
            val pendingGatt = callback?.let {
                // autoConnect is true, so the connection completes whenever the device becomes
                // reachable rather than failing fast. TRANSPORT_LE forces LE on dual-mode devices.
                remoteDevice.connectGatt(context, true, it, BluetoothDevice.TRANSPORT_LE)
            }
            // This blocks the calling thread. If MTU_CONNECTED is not reached within 15 s,
            // TimeoutCancellationException propagates out of runBlocking. A StateFlow already at
            // MTU_CONNECTED returns at once.
            try {
                withTimeout(DELAY_CONNECTED) {
                    currentStatus.first { it == BluetoothStatus.MTU_CONNECTED }
                }
            } catch (e: TimeoutCancellationException) {
                pendingGatt?.close()
                if (currentGatt === pendingGatt) {
                    currentGatt = null
                }
                throw e
            }
        }
    }

    /**
     * Sends data to the speaker characteristic of the connected BLE device.
     *
     * This function writes the provided byte array to the speaker write characteristic. It handles different Android versions by using the appropriate write method. If any of the required components are null, it logs an error message.
     *
     * @param data The byte array to send to the speaker.
     */
    @SuppressLint("MissingPermission")
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    suspend fun writeSpeakerData(data: ByteArray) {
        checkInit()
        
        SmartLog.log("writeSpeakerData: ${data.size}")
        currentGatt?.let { gatt ->
            val speakerWriteCharacteristic = characteristicMapping[BleCharacteristics.SPEAKER_WRITE]
            speakerWriteCharacteristic?.let { char ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // API 33+ writes without response. The older branch uses whatever write type
                    // the characteristic already holds.
                    gatt.writeCharacteristic(char, data, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
                } else {
                    @Suppress("DEPRECATION")
                    char.value = data
                    @Suppress("DEPRECATION")
                    gatt.writeCharacteristic(char)
                }
            }
        } ?: SmartLog.log("currentGatt is null")
    }

    /**
     * Handles new control data received from the BLE device.
     *
     * The packet is laid out as package type, operation code, payload length and payload. Packets of an
     * unexpected length or type, or whose payload cannot be parsed, are logged and dropped. An ACK is
     * dispatched to `onAckDataReceived` of [BleControlWriter], and a successful pairing result sets the
     * status to [BluetoothStatus.PAIRED].
     *
     * @param data The raw byte array of the received data.
     */
    internal suspend fun onNewControlData(data: ByteArray) {
        SmartLog.log("onNewControlData: ${String(data)} - DECIMAL ${DataBytes.byteArrayToDecimal(data)} - HEXA ${DataBytes.bytesToHex(data)}")
        // Anything shorter than the 3-byte header (type, opcode, length) is dropped without a log
        // entry.
        if (data.size < 3) return

        val pkgType = data[0]
        val opCode = data[1]
        val length = data[2]
        // The length byte is a signed Byte, so a value above 127 reads as negative and never
        // matches. A packet is kept only when the byte count after the 3-byte header equals it: 8
        // bytes with length 5 passes (8 - 3 = 5), 8 bytes with length 6 is dropped.
        if (data.size - 3 != length.toInt()) {
            SmartLog.log("parse error[bean.length not match]: ${BytesUtils.bytesToHex(data)}")
            return
        }
        // Only package type 3 is handled; every other type is logged and ignored.
        if (pkgType.toInt() != 3) {
            SmartLog.log("parse error[type not match]: ${BytesUtils.bytesToHex(data)}")
            return
        }

        val payload = ByteArray(length.toInt())
        // With length 0 the copy is skipped and the payload stays an empty array, which is still
        // passed to parse.
        if (length > 0) {
            System.arraycopy(data, 3, payload, 0, length.toInt())
        }

        val parsedData = BleControlConst.newDataBeanByOpCode(opCode)
        // An opcode with no registered bean yields null and the packet is dropped, the same as a
        // failed parse.
        if (parsedData == null || !parsedData.parse(payload)) {
            SmartLog.log("parse data failed: ${BytesUtils.bytesToHex(data)}")
            return
        }

        val receiveBean = BleReceiveBean<BleReceiveData>()
        receiveBean.pkgType = pkgType
        receiveBean.opCode = opCode
        receiveBean.length = length.toInt()
        receiveBean.data = payload
        receiveBean.dataBean = parsedData

        // Opcode 2 is parsed and accepted, and other parsed opcodes fall through; no branch here
        // acts on them.
        when (receiveBean.opCode?.toInt()) {
            1 -> {
                @Suppress("UNCHECKED_CAST")
                BleControlWriter.getInstance().onAckDataReceived(receiveBean as BleReceiveBean<BleReceiveAck>)
            }

            2 -> {
                // Accepted without further handling
            }

            6 -> {
                val dataBean = receiveBean.dataBean
                if (dataBean is BleReceivePairResult) {
                    if (dataBean.isPairSuccess()) {
                        // The user callback is notified before the status flow changes, so any
                        // code waiting on PAIRED resumes after the callback runs.
                        parameter.statusChangedCallback.onStatusChanged(
                            currentGatt?.device,
                            BluetoothStatus.PAIRED
                        )
                        _currentStatus.value = BluetoothStatus.PAIRED
                    }
                }
            }
        }
    }

    /**
     * Sends [data] to the BLE device's control characteristic.
     *
     * @param data The byte array to send to the control characteristic.
     */
    @SuppressLint("MissingPermission")
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun writeControlData(data: ByteArray) {
        checkInit()
        
        currentGatt?.let { gatt ->
            SmartLog.log("writeControlData")
            val controlCharacteristic = characteristicMapping[BleCharacteristics.CONTROL]
            controlCharacteristic?.let { char ->
                char.value = data
                gatt.writeCharacteristic(char)
            } ?: SmartLog.log("characteristic is null")
        } ?: SmartLog.log("currentGatt is null")
    }

    /**
     * Sends [data] to the BLE device's data write characteristic.
     *
     * @param data The byte array to send to the data write characteristic.
     */
    @SuppressLint("MissingPermission")
    fun writeData(data: ByteArray) {
        checkInit()
        
        currentGatt?.let { gatt ->
            val dataWriteCharacteristic = characteristicMapping[BleCharacteristics.DATA_WRITE]
            dataWriteCharacteristic?.let { char ->
                char.value = data
                gatt.writeCharacteristic(char)
            } ?: SmartLog.log("characteristic is null")
        } ?: SmartLog.log("currentGatt is null")
    }

    /**
     * Attempts to reconnect to the previously connected BLE device if auto-reconnect is enabled.
     *
     * This function checks if auto-reconnect is configured and if the device is not already connected. If both conditions are met, it retrieves the last connected device's MAC address from [sharedPreferences] and tries to establish a connection.
     */
    suspend fun reconnectIfExists() {
        SmartLog.log("reconnectIfExists called -> isConnected:${isConnected()}, isAutoReconnect: ${parameter.isAutoReconnect}")
        
        checkInit()
        
        if (parameter.isAutoReconnect && !isConnected()) {
            // Ensure we're not already connected to a device
            val lastConnectedDeviceAddress = sharedPreferences.getString("LAST_CONNECT_DEVICE", null)
            if (!lastConnectedDeviceAddress.isNullOrEmpty()) {
                SmartLog.log("Attempting reconnection to last known device: $lastConnectedDeviceAddress")
                // connectByMac uses runBlocking, so this suspend function blocks its thread for up
                // to DELAY_CONNECTED.
                connectByMac(lastConnectedDeviceAddress)
            }
        }
    }

    /**
     * Disconnects from the currently connected BLE device.
     *
     * Sets the [disconnecting] flag to true before initiating disconnection. Logs a message if there's no current [BluetoothGatt] instance to disconnect from.
     */
    @SuppressLint("MissingPermission")
    fun disconnect() {
        SmartLog.log("disconnect called")
        
        checkInit()
        
        currentGatt?.let { gatt ->
            runBlocking {
                // The flag is set before disconnect() so it is already true when the state change
                // arrives.
                disconnecting = true
                gatt.disconnect()
                // Blocks for up to 5 s waiting for DISCONNECTED; otherwise
                // TimeoutCancellationException is thrown.
                withTimeout(DELAY_DISCONNECTED) {
                    currentStatus.first { it == BluetoothStatus.DISCONNECTED }
                }
            }
        } ?: SmartLog.log("currentGatt is null")
    }

    /**
     * Checks whether a BLE device is currently connected.
     *
     * @return `true` if connected, `false` otherwise.
     */
    fun isConnected(): Boolean {
        // This tracks only whether a GATT object is held, not the live link state.
        return currentGatt != null
    }
}
