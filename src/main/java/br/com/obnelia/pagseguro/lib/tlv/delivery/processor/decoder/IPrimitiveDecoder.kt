/*
 * Gives every primitive read of Decoder a default that throws, so a value can only be decoded as
 * an element of a structure, where a descriptor and an index identify its bytes.
 * BaseCompositeDecoder overrides beginStructure, decodeInline and decodeNotNullMark with working
 * versions. The other methods keep throwing for any implementer that does not replace them.
 */
package br.com.obnelia.pagseguro.lib.tlv.delivery.processor.decoder

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder

interface IPrimitiveDecoder : Decoder {
    /**
     * BaseCompositeDecoder overrides this so that it returns the decoder itself.
     */
    override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder {
        throw Exception("Primitives are not supported due to missing tag")
    }

    override fun decodeBoolean(): Boolean {
        throw Exception("Primitives are not supported due to missing tag")
    }

    override fun decodeByte(): Byte {
        throw Exception("Primitives are not supported due to missing tag")
    }

    override fun decodeChar(): Char {
        throw Exception("Primitives are not supported due to missing tag")
    }

    override fun decodeDouble(): Double {
        throw Exception("Primitives are not supported due to missing tag")
    }

    override fun decodeEnum(enumDescriptor: SerialDescriptor): Int {
        throw Exception("Primitives are not supported due to missing tag")
    }

    override fun decodeFloat(): Float {
        throw Exception("Primitives are not supported due to missing tag")
    }

    override fun decodeInline(inlineDescriptor: SerialDescriptor): Decoder {
        throw Exception("Primitives are not supported due to missing tag")
    }

    override fun decodeInt(): Int {
        throw Exception("Primitives are not supported due to missing tag")
    }

    override fun decodeLong(): Long {
        throw Exception("Primitives are not supported due to missing tag")
    }

    override fun decodeNotNullMark(): Boolean {
        throw Exception("Primitives are not supported due to missing tag")
    }

    /**
     * BaseCompositeDecoder.decodeNullableSerializableValue calls decodeNull for a missing
     * non-nullable value, so that path ends here unless an implementer overrides it.
     */
    override fun decodeNull(): Nothing? {
        throw Exception("Primitives are not supported due to missing tag")
    }

    override fun decodeShort(): Short {
        throw Exception("Primitives are not supported due to missing tag")
    }

    override fun decodeString(): String {
        throw Exception("Primitives are not supported due to missing tag")
    }

    /**
     * This method is not part of Decoder, so it has no override keyword, and nothing in these
     * files calls it.
     */
    fun decodeByteArray(): ByteArray {
        throw Exception("Primitives are not supported due to missing tag")
    }
}
