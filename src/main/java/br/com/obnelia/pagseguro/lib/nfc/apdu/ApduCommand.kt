/*
 * Each constant wraps one shared ByteArray. Arrays are mutable, so a caller that writes into code
 * changes that constant for every later use; copy a piece before changing it.
 */
package br.com.obnelia.pagseguro.lib.nfc.apdu

/**
 * The pieces of the ISO 7816-4 APDUs that Tap on Pix sends.
 */
enum class ApduCommand(val code: ByteArray) {
    /** SELECT by name: CLA INS P1 P2. */
    SELECT_APDU_HEADER(byteArrayOf(0x00, 0xA4.toByte(), 0x04, 0x00)),
    /** Le of zero: the answer may carry any length. */
    NO_DATA_EXPECTED(byteArrayOf(0x00)),
    /** UPDATE BINARY: CLA INS; P1 P2 hold the offset. */
    UPDATE_APDU_HEADER(byteArrayOf(0x00, 0xD6.toByte())),
    /**
     * A zero offset, so together with the header the update starts at the beginning of the file.
     */
    UPDATE_APDU_P1_P2_OFFSET(byteArrayOf(0x00, 0x00)),
    /** Marks an extended length: a two-byte Lc follows. */
    FLAG_APDU_EXTENDED(byteArrayOf(0x00)),
    /** The wallet app that takes the Pix code itself (proprietary id, category F). */
    AID_PAGBANK(byteArrayOf(0xF0.toByte(), 0x50, 0x41, 0x47, 0x42, 0x41, 0x4E, 0x4B)),
    /** The wallet that takes the Pix code as an NDEF message: the NFC Forum NDEF application. */
    AID_GPAY(byteArrayOf(0xD2.toByte(), 0x76, 0x00, 0x00, 0x85.toByte(), 0x01, 0x01))
}
