/*
 * Turns kotlinx-serialization values into Bluetooth terminal messages and back. Encoding runs the
 * serializer through MessageTlvEncoder into an okio Buffer, then frames that buffer with
 * buildBluetoothMessage using the message type read from the serializer's descriptor. Decoding
 * passes the raw ByteString straight to MessageTlvDecoder. Both directions use the instance's
 * serializers module, so the companion Default works with an empty module, while invoking the
 * companion with a module returns an instance bound to that module.
 */
package br.com.obnelia.pagseguro.lib.printerbluetooth

import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.buildBluetoothMessage
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.getMessageType
import br.com.obnelia.pagseguro.lib.tlv.delivery.processor.decoder.MessageTlvDecoder
import br.com.obnelia.pagseguro.lib.tlv.delivery.processor.encoder.MessageTlvEncoder
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.serializer
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule
import okio.Buffer
import okio.ByteString

sealed class TerminalBluetoothMessage(
    override val serializersModule: SerializersModule
) : TerminalBluetoothFormat {

    override fun <T> decodeFromBluetoothMessage(deserializer: DeserializationStrategy<T>, serializedData: ByteString): T {
        deserializer.descriptor
        return deserializer.deserialize(MessageTlvDecoder(serializersModule, serializedData))
    }

    override fun <T> encodeToBluetoothMessage(serializer: SerializationStrategy<T>, value: T): ByteString {
        val descriptor: SerialDescriptor = serializer.descriptor
        // The encoder writes only the TLV body into this buffer; the framing is added afterwards
        // around the complete body.
        val buffer = Buffer().apply {
            serializer.serialize(MessageTlvEncoder(this, serializersModule), value)
        }
        // The message type comes from the serializer's descriptor, not from the value, so every
        // value of one type gets the same type in its frame.
        return buffer.buildBluetoothMessage(descriptor.getMessageType()).readByteString()
    }

    companion object Default : TerminalBluetoothMessage(EmptySerializersModule) {
        /**
         * Lets callers write TerminalBluetoothMessage(module) to get a format that resolves
         * contextual serializers from that module.
         */
        operator fun invoke(serializersModule: SerializersModule): TerminalBluetoothMessage =
            TerminalBluetoothMessageTlv(serializersModule)
    }

    internal class TerminalBluetoothMessageTlv(
        serializersModule: SerializersModule
    ) : TerminalBluetoothMessage(serializersModule)

    /**
     * Reified helpers look up the serializer for T and delegate to the strategy-based methods
     * above.
     */
    inline fun <reified T> encodeToBluetoothMessage(value: T): ByteString = encodeToBluetoothMessage(serializer(), value)
    inline fun <reified T> decodeFromBluetoothMessage(serializedData: ByteString): T = decodeFromBluetoothMessage(serializer(), serializedData)
}
