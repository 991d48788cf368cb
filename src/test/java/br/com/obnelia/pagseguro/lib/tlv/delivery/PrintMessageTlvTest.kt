/*
 * Round-trips the print request and response through the TLV encoder and decoder of the Bluetooth
 * delivery layer. encode serializes into an okio Buffer with MessageTlvEncoder and frames the
 * result with buildBluetoothMessage, taking the type from the serializer's descriptor; decode
 * reads a whole frame back. The second test builds its frame by hand so that a long leading tag
 * comes before the print tags.
 */
package br.com.obnelia.pagseguro.lib.tlv.delivery

import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.buildBluetoothMessage
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.getMessageType
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.tagsMap
import br.com.obnelia.pagseguro.lib.tlv.delivery.processor.decoder.MessageTlvDecoder
import br.com.obnelia.pagseguro.lib.tlv.delivery.processor.encoder.MessageTlvEncoder
import br.com.obnelia.pagseguro.lib.tlv.delivery.request.TerminalPrintRequest
import br.com.obnelia.pagseguro.lib.tlv.delivery.response.TerminalPrintResponse
import kotlinx.serialization.KSerializer
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.serializer
import okio.Buffer
import okio.ByteString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PrintMessageTlvTest {

    // as TerminalBluetoothMessage frames a message: payload of tags, then 0x0001, type, length ahead
    private fun <T> encode(serializer: KSerializer<T>, value: T): ByteString = Buffer()
        .apply { serializer.serialize(MessageTlvEncoder(this, EmptySerializersModule()), value) }
        .buildBluetoothMessage(serializer.descriptor.getMessageType()).readByteString()

    private fun <T> decode(serializer: KSerializer<T>, frame: ByteString): T =
        serializer.deserialize(MessageTlvDecoder(EmptySerializersModule(), frame))

    @Test
    fun aPrintRequestIsFramedWithItsTypeAndLengthAndEachFieldUnderItsTag() {
        val request = TerminalPrintRequest(
            "1.0", "2", "ValraTix", "1.0", ifMoreDataForReceived = "0", crc32 = "123",
            sequential = "1", compress = "1", grafData = "3", dataBytes = byteArrayOf(1, 2, 3)
        )
        val frame = encode(serializer(), request)

        // The head starts with 0x0001 and then the type 0x0B10, the same type the response frame
        // is built with.
        assertEquals("00010b10", frame.substring(0, 4).hex())
        // Bytes 4 and 5 hold the payload length, which is the frame minus its 6-byte head: a
        // 60-byte frame carries 54.
        assertEquals(frame.size - 6, frame.substring(4, 6).hex().toInt(16))
        val tags = frame.tagsMap()
        // Ten tags, one for each of the ten constructor arguments given.
        assertEquals(10, tags.size)
        assertEquals("ValraTix", tags.getValue(0x0022).utf8())
        assertEquals("1", tags.getValue(0x0BB5).utf8())
        // A ByteArray goes in as raw bytes, so 1, 2, 3 reads back as 010203.
        assertEquals("010203", tags.getValue(0x0BB7).hex())
    }

    @Test
    fun aLongResponseDecodesWhole() {
        val response = TerminalPrintResponse(printStatus = "0", printPage = "7", serialnumber = "PP123", printSize = "2048")
        val frame = encode(serializer(), response)
        // a long first tag (the base Response's error message) pushes the print tags past 270 bytes
        val longMessage = "x".repeat(400)
        // Tag 0x0002, a 2-byte length of 400 and the 400 bytes, then the encoded frame without its
        // 6-byte head.
        val payload = Buffer().writeShort(0x0002).writeShort(longMessage.length).writeUtf8(longMessage)
            .write(frame.substring(6))
        val longFrame = payload.buildBluetoothMessage(0x0B10).readByteString()

        val back = decode(serializer<TerminalPrintResponse>(), longFrame)
        assertEquals(response, back)
        assertEquals(longMessage, back.errorMessage)
        // No tag carried errorCode, so it decodes as null.
        assertNull(back.errorCode)
    }
}
