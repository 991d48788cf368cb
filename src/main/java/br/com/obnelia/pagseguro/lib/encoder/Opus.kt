/*
 * Builds Concentus Opus decoders and encoders for a given sample rate and channel count, exposed
 * under the IDecoder and IEncoder aliases.
 */
package br.com.obnelia.pagseguro.lib.encoder

import br.com.obnelia.pagseguro.lib.encoder.opusEncoder.enums.OpusApplication
import io.github.jaredmdobson.concentus.OpusDecoder
import io.github.jaredmdobson.concentus.OpusEncoder

// The Opus codec of the BLE voice link is Concentus, a pure Java port of Opus.

/** decode(input, inOffset, inLen, out, outOffset, frameSamples, fec): samples decoded. */
typealias IDecoder = OpusDecoder

/** encode(pcm, pcmOffset, frameSamples, out, outOffset, maxOut): bytes encoded. */
typealias IEncoder = OpusEncoder

object PlugPagOpusDecoder {
    /**
     * Each call creates a fresh decoder, so no decoding state passes between instances.
     */
    fun getInstance(sampleRate: Int, channels: Int): IDecoder = OpusDecoder(sampleRate, channels)
}

object PlugPagOpusEncoder {
    /** Constant 16 kbit/s: each 20 ms frame is 40 bytes, the step in which the PinPad's audio is decoded. */
    fun getInstance(sampleRate: Int, channels: Int, application: OpusApplication): IEncoder =
        OpusEncoder(sampleRate, channels, application).apply {
            // 16000 bit/s × 0.020 s = 320 bits = 40 bytes; with VBR off every 20 ms frame keeps
            // that size.
            bitrate = 16000
            useVBR = false
        }
}
