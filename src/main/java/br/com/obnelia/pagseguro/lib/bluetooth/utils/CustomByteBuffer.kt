package br.com.obnelia.pagseguro.lib.bluetooth.utils

import kotlin.math.min

/**
 * Ring buffer: head is the next byte to read, tail the next free slot; size tells full from empty
 * when head equals tail.
 */
class CustomByteBuffer(private val capacity: Int) {
    private val buffer: ByteArray = ByteArray(capacity)
    private var head = 0
    private var tail = 0
    private var size = 0

    @Synchronized
    fun write(data: ByteArray) {
        write(data, data.size)
    }

    /**
     * length must not exceed data.size or remainingCapacity(), because size grows by length
     * whatever is overwritten.
     */
    @Synchronized
    fun write(data: ByteArray, length: Int) {
        var remainingLength = length
        var dataOffset = 0 // Offset to track how much data has been written

        // Copies at most two chunks, split at the array end. E.g. capacity 8, tail 6, length 5:
        // bytes go to 6..7, then 0..2, leaving tail at 3.
        while (remainingLength > 0) {
            val spaceUntilEnd =
                capacity - tail // How much space is left in the buffer before it wraps
            val canWrite = min(remainingLength.toDouble(), spaceUntilEnd.toDouble()).toInt() // Write up to the end

            // Copy the first chunk (part of data) into the buffer
            System.arraycopy(data, dataOffset, buffer, tail, canWrite)

            // Move the tail pointer forward, wrapping around if necessary
            tail = (tail + canWrite) % capacity

            // Move the data offset forward by the amount written
            dataOffset += canWrite

            // Decrease the remaining length to be written
            remainingLength -= canWrite
        }

        // Increase the size by the original length written
        size += length
    }

    @Synchronized
    fun read(data: ByteArray, length: Int): Int {
        // With an empty buffer or length 0 nothing is copied and 0 is returned.
        val neededLength = min(length.toDouble(), size.toDouble()).toInt() // Can't read more than the available size
        var remainingLength = neededLength
        var dataOffset = 0 // Offset to track how much data has been read

        while (remainingLength > 0) {
            val spaceUntilEnd = capacity - head // Remaining space before wrapping
            val canRead = min(remainingLength.toDouble(), spaceUntilEnd.toDouble()).toInt() // Read up to the end
            System.arraycopy(buffer, head, data, dataOffset, canRead)

            // Move the head pointer forward, wrapping around if necessary
            head = (head + canRead) % capacity

            dataOffset += canRead
            remainingLength -= canRead
        }

        // Decrease the size by the number of bytes read
        size -= neededLength

        return neededLength // Return how many bytes were actually read
    }

    @Synchronized
    fun read(length: Int): ByteArray {
        // The result is sized to what is available, so it may be shorter than length, or empty.
        val neededLength = min(length.toDouble(), size.toDouble()).toInt()
        var remainingLength = neededLength
        val data = ByteArray(neededLength)
        var dataOffset = 0

        while (remainingLength > 0) {
            val spaceUntilEnd = capacity - head // Remaining space before wrapping
            val canRead = min(remainingLength.toDouble(), spaceUntilEnd.toDouble()).toInt() // Read up to the end
            System.arraycopy(buffer, head, data, dataOffset, canRead)

            head = (head + canRead) % capacity
            dataOffset += canRead
            remainingLength -= canRead
        }

        // Decrease the size by the number of bytes read
        size -= neededLength

        return data
    }

    @Synchronized
    fun available(): Int {
        return size
    }

    @Synchronized
    fun clear() {
        head = 0
        tail = 0
        size = 0
    }

    @Synchronized
    fun remainingCapacity(): Int {
        return capacity - size
    }
}
