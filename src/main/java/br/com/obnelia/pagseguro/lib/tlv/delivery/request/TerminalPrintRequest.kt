package br.com.obnelia.pagseguro.lib.tlv.delivery.request

import br.com.obnelia.pagseguro.lib.tlv.delivery.annotation.Message
import br.com.obnelia.pagseguro.lib.tlv.delivery.annotation.TlvTag
import kotlinx.serialization.Serializable

/**
 * One part of an image print: part 0 describes the whole image, the next carry its gzip chunks.
 * The terminal answers with a TerminalPrintResponse echoing the part (printPage) and size.
 */
@Serializable
@Message(type = 0x0B10)
data class TerminalPrintRequest(
    @TlvTag(0x0019) val firmware: String,
    @TlvTag(0x0021) val versionSOTLV: String,
    @TlvTag(0x0022) val appName: String,
    @TlvTag(0x0023) val appVersion: String,
    @TlvTag(0x0BB3) val ifMoreDataForReceived: String,
    @TlvTag(0x0BB4) val crc32: String,
    @TlvTag(0x0BB5) val sequential: String,
    @TlvTag(0x0BB6) val compress: String,
    @TlvTag(0x0BB2) val grafData: String,
    @TlvTag(0x0BB7) val dataBytes: ByteArray? = null,
) : Request()
