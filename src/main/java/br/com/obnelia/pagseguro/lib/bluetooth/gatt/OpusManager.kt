/*
 * Converts between 16 kHz mono 16-bit PCM and Opus packets through one shared instance that holds
 * a decoder and an encoder. decodeOpusData reads the input as fixed 40-byte packets and joins the
 * decoded PCM. encodeOpusData cuts PCM into 320-sample frames and joins the resulting packets.
 * Both run on the IO dispatcher and log Opus errors instead of rethrowing them, so callers get
 * whatever output was produced before a failure.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.gatt

import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.OutputStreamNotAvailableException
import br.com.obnelia.pagseguro.lib.bluetooth.utils.CustomByteBuffer
import br.com.obnelia.pagseguro.lib.encoder.IDecoder
import br.com.obnelia.pagseguro.lib.encoder.IEncoder
import br.com.obnelia.pagseguro.lib.encoder.PlugPagOpusDecoder
import br.com.obnelia.pagseguro.lib.encoder.PlugPagOpusEncoder
import br.com.obnelia.pagseguro.lib.encoder.opusEncoder.OpusException
import br.com.obnelia.pagseguro.lib.encoder.opusEncoder.enums.OpusApplication
import br.com.obnelia.pagseguro.lib.log.SmartLog
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The constructor is declared to throw OpusException, which getInstance passes on to its caller.
 */
class OpusManager @Throws(OpusException::class) private constructor() {

    // 16 kHz, mono
    private val opusDecoder: IDecoder = PlugPagOpusDecoder.getInstance(16000, 1)
    private val opusEncoder: IEncoder = PlugPagOpusEncoder.getInstance(
        16000,
        1,
        OpusApplication.OPUS_APPLICATION_AUDIO
    )

    companion object {
        @Volatile
        private var sInstance: OpusManager? = null

        @Throws(OpusException::class)
        fun getInstance(): OpusManager {
            return synchronized(this) {
                // If the constructor throws, sInstance stays null, so a later call tries to build
                // the codecs again.
                sInstance ?: OpusManager().also { sInstance = it }
            }
        }
        // Size in bytes that decodeOpusData assumes for every encoded packet in its input.
        const val LEN_COPY = 40
        // One frame is 320 samples, which is 20 ms at 16 kHz or 640 bytes of 16-bit PCM.
        const val FRAME_SAMPLES = 320
        // Capacity of the buffer that each encoded frame is written into; encode returns how many
        // of these bytes it used.
        const val ENCODE_BUF_SIZE = 1275
    }

    suspend fun decodeOpusData(inputData: ByteArray): ByteArray = withContext(Dispatchers.IO){
        SmartLog.log("decode data")
        val outputStream = ByteArrayOutputStream(inputData.size)
        try{
            // 16-bit PCM: two bytes per sample
            val decodeBuf = ByteArray(FRAME_SAMPLES * 2)
            var i = 0
            // Example: a 120-byte input gives three decode calls at offsets 0, 40 and 80, each
            // adding at most 640 bytes, so the result is at most 1920 bytes of PCM.
            while (i < inputData.size){
                val ret = opusDecoder.decode(
                    inputData,
                    i,
                    LEN_COPY,
                    decodeBuf,
                    0,
                    FRAME_SAMPLES,
                    false
                )
                if (ret > 0) {
                    // ret counts samples, so it is doubled to get bytes; a non-positive ret skips
                    // that packet but the loop still moves on.
                    outputStream.write(decodeBuf, 0, ret * 2)
                } else {
                     SmartLog.log("decode failed: $ret")
                }
                i += LEN_COPY
            }
        } catch (e: OpusException) {
            SmartLog.throwable(e)
            SmartLog.log("decode failed")
        }
        try{
            outputStream.close()
        } catch (e: IOException) {
            SmartLog.throwable(e)
            SmartLog.log("ByteArrayOutputStream failed")
        }
        outputStream.toByteArray()
    }

    suspend fun encodeOpusData(inputData: ByteArray): ByteArray = withContext(Dispatchers.IO) {
        SmartLog.log("encode data")
        // Empty input is rejected before any buffer is allocated.
        if (inputData.isEmpty()) throw OutputStreamNotAvailableException()

        val outputStream = ByteArrayOutputStream(inputData.size)
        val encodeBuf = ByteArray(ENCODE_BUF_SIZE)
        val inputBuffer = ByteArray(FRAME_SAMPLES * 2)

        val streamBuffer = CustomByteBuffer(inputData.size)
        streamBuffer.write(inputData)

        // Only whole 640-byte frames are encoded; for example, 1500 bytes yields two frames and
        // the last 220 bytes are dropped.
        while (streamBuffer.available() >= inputBuffer.size) {
            if (streamBuffer.read(inputBuffer, inputBuffer.size) != inputBuffer.size) {
                break
            }
            try {
                val ret = opusEncoder.encode(
                    inputBuffer,
                    0,
                    FRAME_SAMPLES,
                    encodeBuf,
                    0,
                    encodeBuf.size
                )

                if (ret > 0) {
                    // ret is the packet length in bytes, and packets are appended back to back
                    // with no length marker between them.
                    outputStream.write(encodeBuf, 0, ret)
                } else {
                    SmartLog.log("Encode returned $ret")
                }
            } catch (e: OpusException) {
                SmartLog.throwable(e)
                SmartLog.log("OpusData encode error")
                // An encoder error stops encoding; the packets produced so far are returned.
                break
            }
        }
        outputStream.toByteArray()
    }
}
