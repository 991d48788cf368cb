/*
 * Reads a serializable class out of one tagged byte string. The bytes are indexed by tag once, and
 * each element is found either by its tag or, when hasRawBuffer flags it, as a slice from a fixed
 * offset to the end. Those bytes then become text, an uppercase hex string or a number.
 */
package br.com.obnelia.pagseguro.lib.tlv.delivery.processor.decoder

import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.getOffSetByIndex
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.hasRawBuffer
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.tagByIndex
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.tagsMap
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.number
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.orZero
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.toMobileUtf8

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.modules.SerializersModule

import okio.ByteString

@OptIn(ExperimentalSerializationApi::class)
class MessageTlvDecoder(
    override val serializersModule: SerializersModule,
    private val data: ByteString
) : BaseCompositeDecoder() {
    /**
     * The map is built on the first lookup and then shared by every element read, including nested
     * structures, because beginStructure returns this decoder.
     */
    private val messageMap by lazy { data.tagsMap() }

    override fun getValue(
        descriptor: SerialDescriptor,
        index: Int
    ): ByteString? {
        if (descriptor.hasRawBuffer(index)) {
            // substring keeps everything from the offset to the end, so offset 4 of 10 bytes gives
            // 6 bytes, and a missing offset gives null.
            return descriptor.getOffSetByIndex(index)?.let(data::substring)
        }
        // A tag that is absent from the map gives null.
        return messageMap[descriptor.tagByIndex(index)]
    }

    override fun getValue(tag: Int): ByteString? {
        return messageMap[tag]
    }

    override fun decodeText(descriptor: SerialDescriptor, index: Int): String {
        // Missing bytes decode as an empty string.
        return getValue(descriptor, index)?.toByteArray()?.toMobileUtf8().orEmpty()
    }

    override fun decodeBinaryCodedDecimal(descriptor: SerialDescriptor, index: Int): String {
        // okio's hex output is lowercase, so uppercasing turns the bytes 0x12 0xAB into 12AB.
        return getValue(descriptor, index)?.hex().orEmpty().uppercase()
    }

    override fun decodeNumber(descriptor: SerialDescriptor, index: Int): Long {
        // Missing bytes reach orZero as null.
        return getValue(descriptor, index)?.number().orZero()
    }

}
