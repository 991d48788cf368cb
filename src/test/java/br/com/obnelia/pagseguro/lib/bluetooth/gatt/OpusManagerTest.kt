package br.com.obnelia.pagseguro.lib.bluetooth.gatt

import kotlin.math.PI
import kotlin.math.sin
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OpusManagerTest {

    @Test
    fun voiceIsEncodedIn40ByteFramesAndDecodedBackToPcm() = runBlocking {
        // one second of a 440 Hz tone, 16 kHz mono 16-bit, and half a frame that is left out
        val samples = 16000 + 160
        val pcm = ByteArray(samples * 2)
        for (i in 0 until samples) {
            val s = (8000 * sin(2 * PI * 440 * i / 16000)).toInt()
            pcm[2 * i] = s.toByte()
            pcm[2 * i + 1] = (s shr 8).toByte()
        }
        val opus = OpusManager.getInstance()

        val encoded = opus.encodeOpusData(pcm)
        assertEquals(50 * 40, encoded.size)
        val decoded = opus.decodeOpusData(encoded)
        assertEquals(16000 * 2, decoded.size)
        // the tone comes back: its loudest sample is near the one sent
        val peak = (0 until 16000).maxOf { (decoded[2 * it].toInt() and 0xFF) or (decoded[2 * it + 1].toInt() shl 8) }
        assertTrue("peak $peak", peak in 5000..11000)
    }
}
