/*
 * Decodes a serializable class element by element, turning each element into a lookup of raw bytes
 * that a subclass supplies through getValue, decodeText, decodeBinaryCodedDecimal and
 * decodeNumber. Because decodeSequentially returns true and beginStructure returns this, generated
 * serializers read fields in index order, and nested structures reuse the same decoder and the
 * same lookup. Nested serializable, nullable and inline values get a new
 * MessageTlvPrimitiveDecoder built from the serializers module, the element's binary-coded-decimal
 * flag and the looked-up bytes. Top-level primitive reads fall through to the throwing defaults of
 * IPrimitiveDecoder.
 */
package br.com.obnelia.pagseguro.lib.tlv.delivery.processor.decoder

import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.getTag
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.isBinaryCodedDecimal
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.isBinaryCodedDecimalByIndex
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.toMobileBoolean

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.builtins.LongAsStringSerializer
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder

import okio.ByteString

@OptIn(ExperimentalSerializationApi::class)
abstract class BaseCompositeDecoder : CompositeDecoder, IPrimitiveDecoder {
    /**
     * Generated serializers do not reach this, because decodeSequentially returns true and they
     * then read each index in order without asking for the next one.
     */
    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        throw Exception("Primitives are not supported due to missing tag")
    }

    override fun decodeSequentially(): Boolean {
        return true
    }

    override fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean {
        // Booleans are read as text first, and toMobileBoolean then turns that text into the
        // result.
        return decodeText(descriptor, index).toMobileBoolean()
    }

    override fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String {
        // Elements flagged as binary-coded decimal keep their bytes as a hex string, and all other
        // elements are decoded as text.
        return if (descriptor.isBinaryCodedDecimalByIndex(index)) {
            decodeBinaryCodedDecimal(descriptor, index)
        } else {
            decodeText(descriptor, index)
        }
    }

    override fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char {
        // Empty or missing text yields Char.MIN_VALUE instead of failing.
        return decodeText(descriptor, index).firstOrNull() ?: Char.MIN_VALUE
    }

    override fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int {
        // The narrowing keeps only the low 32 bits, so a stored number above Int.MAX_VALUE wraps
        // around instead of failing.
        return decodeNumber(descriptor, index).toInt()
    }

    override fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long {
        return decodeNumber(descriptor, index)
    }

    override fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double {
        throw Exception("Primitives are not supported due to missing tag")
    }

    override fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float {
        throw Exception("Primitives are not supported due to missing tag")
    }

    override fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short {
        // The value is narrowed through Int, so only the low 16 bits survive: 70000 becomes 4464.
        return decodeNumber(descriptor, index).toInt().toShort()
    }

    override fun decodeByteElement(descriptor: SerialDescriptor, index: Int): Byte {
        // Only the low 8 bits survive, so 300 becomes 44.
        return decodeNumber(descriptor, index).toInt().toByte()
    }

    override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder {
        // Returning this replaces the throwing default from IPrimitiveDecoder, and the fields of a
        // nested class then resolve against the same lookup as their parent.
        return this
    }

    override fun endStructure(descriptor: SerialDescriptor) {
        // intentionally blank
    }

    override fun <T : Any> decodeNullableSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T?>,
        previousValue: T?
    ): T? {
        // The primitive decoder is built before the null check, but only its decodeNull is used,
        // and only when no bytes exist for the element. When bytes are present, the element goes
        // through decodeSerializableElement.
        val value = getValue(descriptor, index)
        val isBinaryCodedDecimal = descriptor.isBinaryCodedDecimalByIndex(index)
        val nullOrUnknownValue = MessageTlvPrimitiveDecoder(serializersModule, isBinaryCodedDecimal, value)
        if (value != null) {
            return decodeSerializableElement(descriptor, index, deserializer, previousValue)
        }
        return nullOrUnknownValue.decodeNull()
    }

    override fun <T : Any> decodeNullableSerializableValue(deserializer: DeserializationStrategy<T?>): T? {
        val nullable = deserializer.descriptor.isNullable
        val value = getValue(deserializer.descriptor.getTag())
        // Only a missing value for a non-nullable descriptor goes to decodeNull, which here is the
        // throwing default from IPrimitiveDecoder unless a subclass overrides it. Every other
        // case, including a nullable descriptor with no value, is deserialized from this decoder.
        if (!nullable && value == null) {
            return decodeNull()
        }
        return decodeSerializableValue(deserializer)
    }

    override fun <T> decodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T>,
        previousValue: T?
    ): T {
        // When the descriptor being read is a sealed class, its elements are decoded by this
        // decoder itself. The subclass fields then come from the same lookup instead of from one
        // element's bytes.
        if (descriptor.kind is PolymorphicKind.SEALED) {
            return deserializer.deserialize(this)
        }
        // Every other element gets its own primitive decoder over just that element's bytes, which
        // may be null.
        val value = getValue(descriptor, index)
        val isBinaryCodedDecimal = descriptor.isBinaryCodedDecimalByIndex(index)

        return deserializer.deserialize(
            MessageTlvPrimitiveDecoder(serializersModule, isBinaryCodedDecimal, value)
        )
    }

    override fun decodeInlineElement(descriptor: SerialDescriptor, index: Int): Decoder {
        // The element descriptor is passed on, but decodeInline does not read it.
        return decodeInline(descriptor.getElementDescriptor(index))
    }

    override fun decodeInline(inlineDescriptor: SerialDescriptor): Decoder {
        // The tag and the binary-coded-decimal flag come from LongAsStringSerializer.descriptor
        // whatever inline descriptor is passed, so every inline value reads the bytes stored under
        // that one tag.
        val fakeInlineDescriptor = LongAsStringSerializer.descriptor
        val fakeInlineTag = fakeInlineDescriptor.getTag()
        val isBinaryCodedDecimal = fakeInlineDescriptor.isBinaryCodedDecimal()
        val value = getValue(fakeInlineTag)

        return MessageTlvPrimitiveDecoder(serializersModule, isBinaryCodedDecimal, value)
    }

    override fun decodeNotNullMark(): Boolean {
        val fakeInlineDescriptor = LongAsStringSerializer.descriptor
        val fakeInlineTag = fakeInlineDescriptor.getTag()
        val isBinaryCodedDecimal = fakeInlineDescriptor.isBinaryCodedDecimal()
        val value = getValue(fakeInlineTag)

        // A primitive decoder built over the same bytes that decodeInline reads decides whether
        // the value counts as present.
        return MessageTlvPrimitiveDecoder(serializersModule, isBinaryCodedDecimal, value).decodeNotNullMark()
    }

    /**
     * decodeNullableSerializableValue, decodeInline and decodeNotNullMark use this tag lookup, and
     * for those callers a null result means no value.
     */
    abstract fun getValue(tag: Int): ByteString?

    protected abstract fun getValue(
        descriptor: SerialDescriptor,
        index: Int
    ): ByteString?

    protected abstract fun decodeText(descriptor: SerialDescriptor, index: Int): String

    /**
     * decodeStringElement calls this for elements flagged as binary-coded decimal.
     */
    abstract fun decodeBinaryCodedDecimal(descriptor: SerialDescriptor, index: Int): String

    /**
     * Every integral element read goes through this, and Int, Short and Byte narrow its result.
     */
    abstract fun decodeNumber(descriptor: SerialDescriptor, index: Int): Long
}
