/*
 * Runs a serial-style request and response exchange with a pinpad over Bluetooth Low Energy,
 * through a single shared instance. Outgoing blocks are split into parts and written through
 * BleManager. Incoming notifications arrive through the callbacks that BleParametersFactory is
 * built with, and are appended to one in-memory stream. Callers then poll that stream with getByte
 * or getReceivedBuffer. sendBlock must run before any reply is kept, because only it turns
 * collection on, and clearSerial turns it off again. Connection state changes are published on a
 * StateFlow, which connectByDevice waits on.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.gatt

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.SystemClock
import br.com.obnelia.pagseguro.lib.bluetooth.CommunicationConstants
import br.com.obnelia.pagseguro.lib.bluetooth.core.Adapter
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.AdapterUnavailableException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.CouldNotCloseException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.CouldNotCloseInputStreamException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.CouldNotCloseOutputStreamException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.CouldNotEstablishConnection
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.InvalidConnectionStateException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.NoDeviceFoundException
import br.com.obnelia.pagseguro.lib.bluetooth.enums.BluetoothStatus
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.BleControlWriter
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.BleManager
import br.com.obnelia.pagseguro.lib.log.SmartLog
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

/**
 * The constructor is private, so getInstance is the only way to obtain an instance.
 */
open class GattCommunication private constructor(
    private val context: Context, private val bleManager: BleManager,
    private val bleControlWriter: BleControlWriter
) : IGattCommunication {

    private var commandprefix: String = ""
    /**
     * Holds the unread reply bytes. The BLE callback replaces it, and the polling readers consume
     * it, each while holding this object's monitor.
     */
    @Volatile
    private var dataOutput: ByteArrayInputStream? = null
    private var chuckCommand = false
    private var isAfterControl = false
    @Volatile
    private var inCommand = false
    /**
     * Guards openComm so that a second call does not connect again. closeComm only clears this
     * flag and does not disconnect the BLE link.
     */
    private var isRunning = false
    private val _connectionStatus = MutableStateFlow(BluetoothStatus.DISCONNECTED)
    /**
     * Set from another thread through setAbort. getByte consumes it on its next poll and resets it
     * to false.
     */
    private val abort = AtomicBoolean(false)

    /**
     * The status callback pushes every reported state into _connectionStatus, and the data
     * callback routes bytes into processData. Setting microphoneGattListener also creates this
     * factory.
     */
    private val bleParametersFactory by lazy {
        BleParametersFactory(
            onStatusChanged = {
              SmartLog.log("GattCommunication onStatusChanged")
                _connectionStatus.value = it
            }, onDataReceived = { data -> processData(data) }
        )
    }

    /**
     * Built once on first use, so openComm and connectByDevice pass the same parameters object to
     * bleManager.init.
     */
    private val bleParameters by lazy {
        bleParametersFactory.create()
    }

    override val connectionStatusFlow: StateFlow<BluetoothStatus> = _connectionStatus

    /**
     * Rebuilds the stream from the bytes not yet read, followed by the new data. For example, if 3
     * bytes are still unread and 5 arrive, the new stream holds 8 bytes with the old 3 first.
     * Bytes that were already read are discarded.
     */
    @Synchronized
    private fun processData(data: ByteArray) {
        if (inCommand) {
            SmartLog.log("Comando novo: ${dataOutput != null}")
            dataOutput?.let {
                dataOutput = ByteArrayInputStream(it.readBytes() + data)
            } ?: run {
                dataOutput = ByteArrayInputStream(data)
            }
        } else {
            SmartLog.log("Comando Ignorado")
        }
    }

    /**
     * Clears the buffer and turns collection off, so data that arrives before the next sendBlock
     * is ignored. It always returns 1.
     */
    override fun clearSerial(): Int {
        SmartLog.log("CLEAR SERIAL")
        dataOutput = null
        commandprefix = ""
        inCommand = false
        chuckCommand = false
        isAfterControl = false
        return 1
    }

    /**
     * Looks the device up by deviceIdentification, so that field must be set first.
     * bleManager.init runs on every call, even when already running.
     */
    override fun openComm(): Int {
        return try {
            SmartLog.log("Comunicando com pinpad")
            val device = Adapter().deviceByName(deviceIdentification)
            bleManager.init(context, bleParameters)
            bleParameters.isAutoReconnect = false
            // The connection is only started once until closeComm resets isRunning. Later calls
            // return 1 without reconnecting.
            if (!isRunning) {
                bleControlWriter.init()
                bleManager.connectByMac(device.address())
                isRunning = true
                SmartLog.log("Conectado")
            }
            1
        } catch (e: Exception) {
            // Each known failure maps to its own negative offset from the error base: -9, -2, -7
            // or -3. Only unexpected exceptions also disconnect the link and yield -8.
            when (e) {
                is InvalidConnectionStateException -> {
                    SmartLog.throwable(e)
                    SmartLog.log("OpenComm: some socket null, others")
                    CommunicationConstants.getErrBase() - 9
                }

                is AdapterUnavailableException -> {
                    SmartLog.throwable(e)
                    SmartLog.log("OpenComm: Adaptador Bluetooth Indisponível")
                    CommunicationConstants.getErrBase() - 2
                }

                is CouldNotEstablishConnection -> {
                    SmartLog.throwable(e)
                    SmartLog.log("OpenComm: Não foi possível estabelecer uma conexão")
                    CommunicationConstants.getErrBase() - 7
                }

                is NoDeviceFoundException -> {
                    SmartLog.throwable(e)
                    SmartLog.log("OpenComm: Erro ao encontrar o dispositivo")
                    CommunicationConstants.getErrBase() - 3
                }

                else -> {
                    SmartLog.throwable(e)
                    SmartLog.log("OpenComm: Erro ao obter Streams ou falha genérica no processo")
                    bleManager.disconnect()
                    CommunicationConstants.getErrBase() - 8
                }
            }
        }
    }

    /**
     * Returns 1 after clearing the running flag.
     */
    override fun closeComm(): Int {
        try {
            SmartLog.log("finalizando comunicacao com pinpad")
            isRunning = false
            return 1
        } catch (e: Exception) {
            return when (e) {
                is CouldNotCloseInputStreamException -> {
                    SmartLog.throwable(e)
                    SmartLog.log("CloseComm exception InputStream")
                    CommunicationConstants.getErrBase() - 11
                }

                is CouldNotCloseOutputStreamException -> {
                    SmartLog.throwable(e)
                    SmartLog.log("CloseComm exception OutputStream")
                    CommunicationConstants.getErrBase() - 10
                }

                is CouldNotCloseException -> {
                    SmartLog.throwable(e)
                    SmartLog.log("CloseComm exception socket")
                    CommunicationConstants.getErrBase() - 12
                }

                else -> {
                    throw e
                }
            }
        }
    }

    /**
     * Polls every 50 ms until the timeout in milliseconds runs out. It returns one byte as 0..255,
     * or -13 on abort or timeout, -14 on IOException and -15 on interruption.
     */
    override fun getByte(timeout: Int): Int {
        val startTime = SystemClock.elapsedRealtime()

        while (SystemClock.elapsedRealtime() - startTime < timeout) {
            if (abort.get()) {
                SmartLog.log("abort is true, aborting transaction")
                // The abort is one-shot: the flag is cleared so the next read is not aborted as
                // well.
                setAbort(false)
                return -13
            }

            try {
                // This uses the same monitor as the @Synchronized processData, so a byte is never
                // read while the stream is being replaced.
                synchronized(this) {
                    dataOutput?.apply {
                        if (available() > 0) {
                            val byte = read()
                            SmartLog.log("comando Byte obtido: $byte")
                            return byte
                        }
                    }
                }
            } catch (e: IOException) {
                SmartLog.log("comando Byte não obtido por IOException")
                return -14
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                SmartLog.log("comando Byte não obtido por InterruptedException")
                return -15
            }
            Thread.sleep(50)
        }
        SmartLog.log("comando Byte não obtido")
        return -13
    }

    override fun getBuffer(buffer: ByteArray, size: IntArray, timeout: Int): Int {
        SmartLog.log("Obtendo buffer com o pinpad, timeout: $timeout - buffer:$buffer  - size: $size")
        return -14
    }

    override fun sendBlock(block: ByteArray, size: Int): Int {
        try {
            SmartLog.log("Enviando comando pinpad, bytes-block: ${String(block)} - Size: $size - DECIMAL ${
                DataBytes.byteArrayToDecimal(
                    block
                )
            } - HEXA ${DataBytes.bytesToHex(block)} ")
            // With no connection nothing can be sent, and the no-connection code (-9) is returned.
            if (!bleManager.isConnected()) return CommunicationConstants.getErrBase() - 9
            // Any leftover reply is dropped and collection turned on before writing, so the buffer
            // holds only the answer to this block.
            dataOutput = null
            inCommand = true
            var indexPart = 1
            var bytesCount = 0

            SmartLog.log("Block size: ${block.size}")
            // The block is written in parts of at most DEFAULT_CHUNK_SIZE bytes
            while (bytesCount < block.size) {
                // For example, a 500-byte block is sent as parts [0,240), [240,480) and [480,500).
                // That is three writes with a 60 ms pause after each.
                val chuck = block.copyOfRange(
                    bytesCount, min(bytesCount + DEFAULT_CHUNK_SIZE, block.size)
                )


                SmartLog.log("Enviando comando pinpad , bytesCount: $bytesCount - Size: ${min(bytesCount + DEFAULT_CHUNK_SIZE, block.size)} Enviando comando pinpad , Parte: $indexPart chuck: ${String(chuck)}")
                bleManager.writeData(chuck)
                bytesCount = min(bytesCount + DEFAULT_CHUNK_SIZE, block.size)
                indexPart++
                Thread.sleep(60)
            }
            // Returns the caller's size argument, not the number of bytes written.
            return size
        } catch (e: InterruptedException) {
            SmartLog.throwable(e)
            SmartLog.log("SendBlock OutStream null")
            return CommunicationConstants.getErrBase() - 15
        }
    }

    /**
     * Polls every 50 ms for up to timeout milliseconds. It returns null if no data arrives in
     * time, and unlike getByte it does not check the abort flag.
     */
    override suspend fun getReceivedBuffer(timeout: Int): ByteArray? {
        val startTime = SystemClock.elapsedRealtime()
        while (SystemClock.elapsedRealtime() - startTime < timeout) {
            synchronized(this) {
                dataOutput?.apply {
                    if (available() > 0) {
                        // Returns every unread byte at once, leaving the stream empty until
                        // processData adds more.
                        return readBytes()
                    }
                }
            }
            Thread.sleep(50)
        }
        SmartLog.log("comando Buffer não obtido")
        return null
    }

    override suspend fun connectByDevice(device: BluetoothDevice): Int {
        SmartLog.log("Connecting by device ${device.name} ${device.address}")
        try {
            bleManager.init(context, bleParameters)
            bleParameters.isAutoReconnect = false

            // The bond state read here decides which statuses count as success in the wait below.
            val isAlreadyPaired = device.bondState == BluetoothDevice.BOND_BONDED
            SmartLog.log("Device ${device.name} already bonded: $isAlreadyPaired")
            bleManager.connectByMac(device.address)
            // Bonded devices may stop at a connected state; new ones must reach PAIRED
            val connectionResult = withTimeoutOrNull(15000) {
                connectionStatusFlow.first { status ->
                    if (isAlreadyPaired) {
                        status == BluetoothStatus.CONNECTED || status == BluetoothStatus.MTU_CONNECTED || status == BluetoothStatus.PAIRED
                    } else {
                        status == BluetoothStatus.PAIRED
                    }
                }
            }
            // Returns 1 if an accepted status arrived within 15000 ms. It returns 0 on timeout or
            // on any exception.
            return if (connectionResult != null) {
                SmartLog.log("Conectado ao dispositivo ${device.name} com status $connectionResult")
                1
            } else {
                SmartLog.log("Timeout ao conectar com ${device.name}")
                0
            }
        } catch (e: IllegalStateException) {
            SmartLog.log("Erro ao conectar com ${device.name}: ${e.message}")
            return 0
        } catch (e: Exception) {
            SmartLog.log("Erro ao conectar com ${device.name}: ${e.message}")
            return 0
        }
    }

    override fun disconnect(): Int {
        SmartLog.log("Disconnecting")
        try {
            bleManager.disconnect()
            // The flow value is read right after the disconnect call, so the result is 1 only if
            // the status is already DISCONNECTED at that moment.
            return if (connectionStatusFlow.value == BluetoothStatus.DISCONNECTED) {
                SmartLog.log("Desconectado do dispositivo")
                1
            } else {
                SmartLog.log("Falha ao desconectar")
                0
            }
        } catch (e: IllegalStateException) {
            SmartLog.log("Erro ao desconectar: ${e.message}")
        } catch (e: Exception) {
            SmartLog.log("Erro ao desconectar: ${e.message}")
        }
        return 0
    }

    override fun isConnected(): Boolean {
        return bleManager.isConnected()
    }

    override fun setAbort(abort: Boolean) {
        SmartLog.log("setting abort: $abort")
        this.abort.set(abort)
    }

    companion object {
        @JvmStatic
        var gatt: BluetoothGatt? = null

        private var instance: GattCommunication? = null

        /**
         * Largest number of bytes passed to a single writeData call in sendBlock.
         */
        private const val DEFAULT_CHUNK_SIZE = 240
        const val DELAY_RECEIVE = 50L

        /**
         * Creates the instance on the first call, under the companion's lock. Later calls return
         * that same instance and ignore the arguments passed.
         */
        fun getInstance(
            context: Context,
            bleManager: BleManager,
            bleControlWriter: BleControlWriter
        ): IGattCommunication {
            return synchronized(this) {
                instance ?: GattCommunication(context, bleManager, bleControlWriter).also { instance = it }
            }
        }
    }

    /**
     * The device name that openComm uses to find the pinpad through Adapter.
     */
    override var deviceIdentification: String = ""

    override var microphoneGattListener: MicrophoneGattListener? = null
        set(value) {
            field = value
            bleParametersFactory.microphoneGattListener = value
        }

}
