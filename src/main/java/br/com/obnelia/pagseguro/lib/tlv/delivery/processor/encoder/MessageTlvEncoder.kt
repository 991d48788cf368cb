/*
 * Turns a serializable message into tag-length-value entries appended to one okio Buffer.
 * createPrimitiveEncoder gives each tagged value an inner encoder, which routes text and booleans
 * to encodeTextValue, ints and longs to encodeNumberValue, and byte arrays through a collecting
 * CompositeEncoder. All three paths end in writeTlv on the shared buffer, so entries appear in the
 * order values are encoded.
 */
package br.com.obnelia.pagseguro.lib.tlv.delivery.processor.encoder

import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.toMobileBoolStr
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.writeTlv
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.builtins.ByteArraySerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.modules.SerializersModule
import okio.Buffer

/**
 * Its descriptor is what beginCollection compares against to spot a ByteArray.
 */
private val byteArraySerializer = ByteArraySerializer()

/** Writes a message's tagged values into [buffer]; the counterpart of MessageTlvDecoder. */
@OptIn(ExperimentalSerializationApi::class)
class MessageTlvEncoder(
    private val buffer: Buffer,
    override val serializersModule: SerializersModule
) : BaseCompositeEncoder() {

    override fun createPrimitiveEncoder(tag: Int, isBinaryCodedDecimal: Boolean): Encoder =
        MessageTlvPrimitiveEncoder(tag, isBinaryCodedDecimal)

    override fun encodeTextValue(tag: Int, value: String, isBinaryCodedDecimal: Boolean) {
        buffer.writeTlv(tag, value, isBinaryCodedDecimal)
    }

    // Int and Long both widen to Long, so writeTlv gets one numeric type; an Int 7 is written as
    // 7L.
    override fun encodeNumberValue(tag: Int, value: Number) {
        buffer.writeTlv(tag, value.toLong())
    }

    /** Writes one value under its tag; a null writes nothing, which decodes back as null. */
    private inner class MessageTlvPrimitiveEncoder(
        private val tag: Int,
        private val isBinaryCodedDecimal: Boolean
    ) : IPrimitiveEncoder {
        override val serializersModule get() = this@MessageTlvEncoder.serializersModule

        override fun encodeString(value: String) = encodeTextValue(tag, value, isBinaryCodedDecimal)

        /**
         * Booleans go out as text from toMobileBoolStr, without this encoder's BCD flag.
         */
        override fun encodeBoolean(value: Boolean) = encodeTextValue(tag, value.toMobileBoolStr())

        override fun encodeInt(value: Int) = encodeNumberValue(tag, value)

        override fun encodeLong(value: Long) = encodeNumberValue(tag, value)

        override fun encodeNull() = Unit

        /** A byte array is written whole, as one value. */
        override fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int): CompositeEncoder {
            // Only a ByteArray is collected; any other list or map goes to beginStructure, which
            // throws.
            if (descriptor != byteArraySerializer.descriptor) return beginStructure(descriptor)
            val bytes = Buffer()
            // Calls other than these two go to the outer encoder.
            return object : CompositeEncoder by this@MessageTlvEncoder {
                override fun encodeByteElement(descriptor: SerialDescriptor, index: Int, value: Byte) {
                    bytes.writeByte(value.toInt())
                }

                override fun endStructure(descriptor: SerialDescriptor) {
                    // Runs once the last byte is in, and the gathered bytes leave the temporary
                    // buffer as one entry.
                    buffer.writeTlv(tag, bytes.readByteArray())
                }
            }
        }

        /**
         * Returns itself, so an inline class's value is written under this same tag.
         */
        override fun encodeInline(descriptor: SerialDescriptor): Encoder = this

        /**
         * Enums go out by constant name; for example, NetworkPreference.TEC_4G is written as the
         * text TEC_4G.
         */
        override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) =
            encodeString(enumDescriptor.getElementName(index))

        override fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder =
            throw Exception("Structures are not supported inside a tag")
    }
}
