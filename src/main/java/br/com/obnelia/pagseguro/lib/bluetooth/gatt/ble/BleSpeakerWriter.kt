/*
 * Sends an audio buffer to the speaker on the IO dispatcher through BleManager's current GATT
 * connection. It writes fixed 240-byte chunks and suspends 50 ms after each one. A single shared
 * instance is used.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble

import br.com.obnelia.pagseguro.lib.log.SmartLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class BleSpeakerWriter private constructor() {

    companion object {
        const val CHUNK_SIZE = 240
        const val DELAY_BUFFER = 50L

        @Volatile
        private var INSTANCE: BleSpeakerWriter? = null
        /**
         * Each call takes the lock, and the first call creates the instance.
         */
        fun getInstance(): BleSpeakerWriter =
                synchronized(this) {
                    INSTANCE ?: BleSpeakerWriter().also { INSTANCE = it }
                }

    }

    suspend fun playAudio(buffer: ByteArray): Boolean = withContext(Dispatchers.IO) {
        val gatt = BleManager.getInstance().currentGatt
        // This is the only path that returns false; write results are not checked.
        if (gatt == null) {
            SmartLog.log("playAudio: gatt is null")
            return@withContext false
        }

        var index = 0
        while (index < buffer.size) {
            val chunkSize = minOf(CHUNK_SIZE, buffer.size - index)
            val chunk = buffer.copyOfRange(index, index + chunkSize)

            // A trailing partial chunk is not sent
            if (chunk.size < CHUNK_SIZE) {
                return@withContext true
            }

            BleManager.getInstance().writeSpeakerData(chunk)

            index += chunkSize
            delay(DELAY_BUFFER)
        }

        SmartLog.log("playAudio success")
        return@withContext true
    }
}
