package br.com.obnelia.pagseguro.lib.tlv.delivery.request

import br.com.obnelia.pagseguro.lib.tlv.delivery.annotation.Message
import br.com.obnelia.pagseguro.lib.tlv.delivery.annotation.TlvTag
import kotlinx.serialization.Serializable

/** Asks the terminal how the print goes; answered by a TerminalPrintStatusResponse. */
@Serializable
@Message(type = 0x0B12)
data class TerminalPrintStatusRequest(
    @TlvTag(0x0019) val firmware: String,
) : Request()
