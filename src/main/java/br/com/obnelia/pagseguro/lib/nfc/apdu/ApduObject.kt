/*
 * Builds the raw APDU byte arrays that select a payment application and write a PIX QR code to the
 * other device. SELECT commands are a fixed header, a length byte, the AID and a trailing code.
 * The write commands carry either a pix URI wrapped in an NDEF message or the raw QR bytes after
 * an update header. The single-message builders use a two-byte length. The short variants split
 * the data into chunks of at most 250 or 253 bytes, and each chunk is sent with its own offset and
 * a one-byte length. intTo2Byte supplies every offset and two-byte length.
 */
package br.com.obnelia.pagseguro.lib.nfc.apdu

import android.net.Uri
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import br.com.obnelia.pagseguro.lib.log.SmartLog

object ApduObject {

    private const val MAX_SHORT_CHUNK_SIZE = 250

    private const val MAX_SHORT_PAGBANK_CHUNK_SIZE =  253

    fun createSelectAidPagbank(): ByteArray {

        var selectAID = byteArrayOf()

        selectAID += ApduCommand.SELECT_APDU_HEADER.code
        // The length byte is taken from the AID itself, so a 7-byte AID gives 0x07.
        selectAID += ApduCommand.AID_PAGBANK.code.size.toByte()
        selectAID += ApduCommand.AID_PAGBANK.code
        selectAID += ApduCommand.NO_DATA_EXPECTED.code

        return selectAID
    }
    fun createSelectAidGooglePay(): ByteArray {

        var selectAID = byteArrayOf()

        selectAID += ApduCommand.SELECT_APDU_HEADER.code
        selectAID += ApduCommand.AID_GPAY.code.size.toByte()
        selectAID += ApduCommand.AID_GPAY.code
        selectAID += ApduCommand.NO_DATA_EXPECTED.code

        return selectAID
    }
    fun createPixNdefMessage(qrcode: String): ByteArray {
        var command = byteArrayOf()
        val payload = Uri.Builder()
            .scheme("pix")
            .authority("BR.COM.PAGSEGURO")
            .appendQueryParameter("qr", qrcode)
            .build()


        SmartLog.log("payload: $payload")
        val record = NdefRecord.createUri(payload)
        val ndefMessage = NdefMessage(record)
        command += ApduCommand.UPDATE_APDU_HEADER.code
        command += ApduCommand.UPDATE_APDU_P1_P2_OFFSET.code
        command += ApduCommand.FLAG_APDU_EXTENDED.code
        // This is the length of the serialized NDEF message in two bytes, so a 300-byte message
        // gives 0x01 0x2C.
        command += intTo2Byte(ndefMessage.toByteArray().size)
        command += ndefMessage.toByteArray()

        return command
    }

    fun createPagbankPixMessage(qrcode: String): ByteArray {
        var command = byteArrayOf()


        command += ApduCommand.UPDATE_APDU_HEADER.code
        command += ApduCommand.UPDATE_APDU_P1_P2_OFFSET.code
        command += ApduCommand.FLAG_APDU_EXTENDED.code
        // Kotlin's toByteArray encodes in UTF-8, so the length counts bytes, not characters.
        command += intTo2Byte(qrcode.toByteArray().size)
        command += qrcode.toByteArray()
        command += ApduCommand.NO_DATA_EXPECTED.code

        return command
    }

    fun createPixNdefShortMessage(qrcode: String): List<ByteArray> {


        val payload = Uri.Builder()
            .scheme("pix")
            .authority("BR.COM.PAGSEGURO")
            .appendQueryParameter("qr", qrcode)
            .build()
        SmartLog.log("payload: $payload")
        val record = NdefRecord.createUri(payload)
        val ndefMessage = NdefMessage(record)
        SmartLog.log("NDEFMessage: ${ndefMessage.toByteArray().joinToString { "%02X".format(it) }}")

        val ndefMessageArray: List<ByteArray> =
            ndefMessage.toByteArray().asIterable().chunked(MAX_SHORT_CHUNK_SIZE).map { it.toByteArray() }
        val commands: MutableList<ByteArray> = mutableListOf()
        var index = 0
        for(chunk in ndefMessageArray) {
            var command = byteArrayOf()
            command += ApduCommand.UPDATE_APDU_HEADER.code
            // This is the offset where the chunk starts. A 600-byte message splits into chunks of
            // 250, 250 and 100 bytes at offsets 0, 250 (0x00 0xFA) and 500 (0x01 0xF4).
            command += intTo2Byte(index * MAX_SHORT_CHUNK_SIZE)
            command += chunk.size.toByte()
            command += chunk

            commands.add(command)
            index++
        }

        SmartLog.log("Pix command: ${commands.map { it.joinToString { "%02X".format(it) } }}}")
        return  commands
    }

    fun createPagBankPixShortMessage(qrcode: String): List<ByteArray> {
        var data = qrcode.toByteArray()
        // The trailing code is added to the data before chunking, so it lands at the end of the
        // last chunk and counts toward that chunk's length byte.
        data += ApduCommand.NO_DATA_EXPECTED.code
        SmartLog.log("payload: ${data.joinToString { "%02X".format(it) }} ")

        val pixDataArray: List<ByteArray> =
            data.asIterable().chunked(MAX_SHORT_PAGBANK_CHUNK_SIZE).map { it.toByteArray() }


        val commands: MutableList<ByteArray> = mutableListOf()
        var index = 0
        for(chunk in pixDataArray) {

            var command = byteArrayOf()
            command += ApduCommand.UPDATE_APDU_HEADER.code
            // Offsets step by 253, so the second chunk starts at 0x00 0xFD.
            command += intTo2Byte(index * MAX_SHORT_PAGBANK_CHUNK_SIZE)
            command += chunk.size.toByte()
            command += chunk
            commands.add(command)
            index++
        }

        SmartLog.log("Pix command: ${commands.map { it.joinToString { "%02X".format(it) } }}}")

        return commands
    }

    private fun intTo2Byte(value: Int): ByteArray {
       // Gives the low 16 bits in big-endian order, so any value above 65535 loses its upper bits.
       return byteArrayOf((value shr 8).toByte(), (value).toByte())
    }
}
