/*
 * Decodes one TLV value, held as an optional ByteString, into primitive Kotlin types for
 * kotlinx.serialization. A null ByteString marks the value as absent through decodeNotNullMark.
 * Text is read either as uppercase hex when the BCD flag is set, or through toMobileUtf8
 * otherwise. Booleans and chars are built from that text, and every integer type goes through
 * decodeLong. Byte-array requests are matched by descriptor, so they get the raw bytes.
 */
package br.com.obnelia.pagseguro.lib.tlv.delivery.processor.decoder

import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.number
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.orZero
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.orEmpty
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.toMobileBoolean
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.toMobileUtf8

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.builtins.ByteArraySerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.modules.SerializersModule

import okio.ByteString

// Used to detect requests for raw byte arrays
private val byteArraySerializer = ByteArraySerializer()

@OptIn(ExperimentalSerializationApi::class)
public class MessageTlvPrimitiveDecoder(
    override val serializersModule: SerializersModule,
    private val isBinaryCodedDecimal: Boolean = false,
    private val data: ByteString?,
) : IPrimitiveDecoder {
    // Returns a copy of the raw value bytes, with no BCD or UTF-8 handling.
    override fun decodeByteArray(): ByteArray = data?.toByteArray().orEmpty()

    override fun decodeNotNullMark(): Boolean = data != null

    // Returns this decoder, so an inline value class reads the same bytes with the same BCD flag.
    override fun decodeInline(inlineDescriptor: SerialDescriptor): Decoder = this

    override fun decodeString(): String {
        return if (isBinaryCodedDecimal) {
            // Decode BCD
            data?.hex().orEmpty().uppercase()
        } else {
            data?.toByteArray()?.toMobileUtf8().orEmpty()
        }
    }

    override fun decodeChar(): Char {
        // Takes the first character of the decoded text; an empty result makes this index access
        // throw.
        return decodeString()[0]
    }

    override fun decodeBoolean() = decodeString().toMobileBoolean()

    // Keeps only the low 8 bits of the number, so 300 becomes 44.
    override fun decodeByte(): Byte = decodeLong().toInt().toByte()

    override fun decodeInt() = decodeLong().toInt()

    override fun decodeLong(): Long {
        // Decode number value
        return data?.let { data ->
            data.number()
        }.orZero()
    }

    // Keeps only the low 16 bits, so 70000 becomes 4464.
    override fun decodeShort() = decodeLong().toInt().toShort()

    override fun decodeNull() = null

    @Suppress("UNCHECKED_CAST", "IMPLICIT_CAST_TO_ANY")
    override fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>): T {
        return when (deserializer.descriptor) {
            // Descriptor equality sends ByteArray targets to decodeByteArray. Every other type
            // goes to the default Decoder path, which calls back into the primitive decoders
            // above.
            byteArraySerializer.descriptor -> decodeByteArray()
            else -> super.decodeSerializableValue(deserializer)
        } as T
    }
}
