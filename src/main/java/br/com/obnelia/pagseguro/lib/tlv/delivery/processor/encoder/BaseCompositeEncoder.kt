/*
 * Maps each element of a structure to a TLV tag and passes its value to the subclass's writers.
 * Each element method looks up the tag by index, and for strings, nested values and inline values
 * it also looks up the BCD flag. Text goes to encodeTextValue: booleans through toMobileBoolStr,
 * chars, enum names and strings. Byte, short, int and long go to encodeNumberValue. Nested and
 * nullable elements get a per-tag Encoder from createPrimitiveEncoder and are serialized into it.
 * beginStructure returns the same instance and endStructure does nothing, so fields are written
 * flat into one target. Float and double elements throw.
 */
package br.com.obnelia.pagseguro.lib.tlv.delivery.processor.encoder

import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.getTag
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.isBinaryCodedDecimal
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.isBinaryCodedDecimalByIndex
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.tagByIndex
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.toMobileBoolStr

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Encoder

@OptIn(ExperimentalSerializationApi::class)
public abstract class BaseCompositeEncoder : IPrimitiveEncoder, CompositeEncoder {
    /**
     * A null result makes nullable and serializable elements skip the value without writing
     * anything, while both encodeInline paths fail on it through their non-null assertion.
     */
    protected abstract fun createPrimitiveEncoder(tag: Int, isBinaryCodedDecimal: Boolean): Encoder?

    /**
     * Encodes the text to the target tlv stream
     */
    protected abstract fun encodeTextValue(tag: Int, value: String, isBinaryCodedDecimal: Boolean = false)

    /**
     * Encodes the number to the target tlv stream
     */
    protected abstract fun encodeNumberValue(tag: Int, value: Number)

    override fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean) {
        val tlvTag = descriptor.tagByIndex(index)
        // No BCD flag is passed, so booleans are always written with the default false.
        encodeTextValue(tlvTag, value.toMobileBoolStr())
    }

    override fun encodeByteElement(descriptor: SerialDescriptor, index: Int, value: Byte) {
        val tlvTag = descriptor.tagByIndex(index)
        encodeNumberValue(tlvTag, value)
    }

    override fun encodeCharElement(descriptor: SerialDescriptor, index: Int, value: Char) {
        val tlvTag = descriptor.tagByIndex(index)
        encodeTextValue(tlvTag, value.toString())
    }

    override fun encodeDoubleElement(descriptor: SerialDescriptor, index: Int, value: Double) {
        throw Exception("Not support float numbers.")
    }

    override fun encodeFloatElement(descriptor: SerialDescriptor, index: Int, value: Float) {
        throw Exception("Not support float numbers.")
    }

    override fun encodeIntElement(descriptor: SerialDescriptor, index: Int, value: Int) {
        val tlvTag = descriptor.tagByIndex(index)
        encodeNumberValue(tlvTag, value)
    }

    override fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long) {
        val tlvTag = descriptor.tagByIndex(index)
        encodeNumberValue(tlvTag, value)
    }

    override fun encodeShortElement(descriptor: SerialDescriptor, index: Int, value: Short) {
        val tlvTag = descriptor.tagByIndex(index)
        encodeNumberValue(tlvTag, value)
    }

    override fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String) {
        val tlvTag = descriptor.tagByIndex(index)
        // The BCD flag is read only here and for nested or inline elements; chars and enum names
        // are never written as BCD.
        val bcd = descriptor.isBinaryCodedDecimalByIndex(index)
        encodeTextValue(tlvTag, value, bcd)
    }

    override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) {
        val elementName = enumDescriptor.getElementName(index)
        // The tag comes from the enum's own descriptor at the constant's index, so each constant
        // carries its own tag. For example, the constant at index 1 is written under that
        // element's tag, with its element name as the text.
        val tlvTag = enumDescriptor.tagByIndex(index)
        encodeTextValue(tlvTag, elementName)
    }

    override fun <T : Any> encodeNullableSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        serializer: SerializationStrategy<T>,
        value: T?,
    ) {
        val tlvTag = descriptor.tagByIndex(index)
        val bcd = descriptor.isBinaryCodedDecimalByIndex(index)
        val encoder = createPrimitiveEncoder(tlvTag, bcd)
        // A null value is handed to the per-tag encoder's encodeNull, and how that is written
        // depends on that encoder.
        if (value == null) {
            encoder?.encodeNull()
        } else {
            encoder?.let { serializer.serialize(it, value) }
        }
    }

    override fun encodeInlineElement(descriptor: SerialDescriptor, index: Int): Encoder {
        val isBinaryCodedDecimal = descriptor.isBinaryCodedDecimalByIndex(index)
        val tag = descriptor.tagByIndex(index)
        // The non-null assertion throws if the subclass returns no encoder for this tag.
        return encodeInline(tlvTag = tag, binaryCodedDecimal = isBinaryCodedDecimal)!!
    }

    private fun encodeInline(
        tlvTag: Int,
        binaryCodedDecimal: Boolean,
    ): Encoder? {
        return createPrimitiveEncoder(tlvTag, binaryCodedDecimal)
    }

    override fun encodeInline(inlineDescriptor: SerialDescriptor): Encoder {
        // Here the tag and BCD flag are read from the inline class's own descriptor, not from a
        // parent element.
        return createPrimitiveEncoder(inlineDescriptor.getTag(), inlineDescriptor.isBinaryCodedDecimal())!!
    }

    /**
     * Returning this keeps nested fields in the same stream without extra framing.
     */
    override fun beginStructure(descriptor: SerialDescriptor) = this

    override fun endStructure(descriptor: SerialDescriptor) = Unit

    override fun <T> encodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        serializer: SerializationStrategy<T>,
        value: T,
    ) {
        // A sealed descriptor means the call comes from inside a sealed serializer for its value
        // element. The concrete subclass is then serialized straight into this encoder, so its
        // fields are written under their own tags and no tag is looked up on the sealed
        // descriptor.
        if (descriptor.kind is PolymorphicKind.SEALED) {
            serializer.serialize(this, value)
        } else {
            val tlvTag = descriptor.tagByIndex(index)
            val bcd = descriptor.isBinaryCodedDecimalByIndex(index)
            val encoder = createPrimitiveEncoder(tlvTag, bcd)
            encoder?.let { serializer.serialize(it, value) }
        }
    }
}
