/*
 * Declares the pinpad link, the image printing and the message format used on the printer side.
 * Raw bytes move through IBluetooth as buffers plus int results, while TerminalBluetoothFormat
 * turns typed values into whole messages as okio ByteStrings, and back, through
 * kotlinx.serialization strategies.
 */
package br.com.obnelia.pagseguro.lib.printerbluetooth

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerialFormat
import kotlinx.serialization.SerializationStrategy
import okio.ByteString

/** The link to the PinPad that the printer's messages travel on; negative results are failures. */
interface IBluetooth {
    /** 1 when open. */
    fun openConnection(): Int
    fun closeConnection(): Int
    /**
     * Follows the same rule: a negative result means failure.
     */
    fun writeBuffer(data: ByteArray, length: Int): Int

    /** Reads into [buffer]; length[0] then holds the count read. */
    fun readBuffer(buffer: ByteArray, length: IntArray, timeout: Int): Int
}

/**
 * print() takes no arguments and reports through a PrinterBluetoothResult rather than an int code.
 */
interface IPrintImageAPI {
    fun print(): PrinterBluetoothResult
}

/** A format of whole Bluetooth messages: header with the message type, then the TLV payload. */
interface TerminalBluetoothFormat : SerialFormat {
    fun <T> decodeFromBluetoothMessage(deserializer: DeserializationStrategy<T>, serializedData: ByteString): T
    fun <T> encodeToBluetoothMessage(serializer: SerializationStrategy<T>, value: T): ByteString
}
