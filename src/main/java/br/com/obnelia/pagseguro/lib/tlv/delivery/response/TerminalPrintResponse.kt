/*
 * Models a terminal's reply to a print request, decoded from a TLV message of type 0x0B10 in which
 * each optional string field is filled from the entry with its tag. Helper methods turn the print
 * status code into checks for success, a busy printer or a specific failure.
 */
package br.com.obnelia.pagseguro.lib.tlv.delivery.response

import br.com.obnelia.pagseguro.lib.tlv.delivery.annotation.Message
import br.com.obnelia.pagseguro.lib.tlv.delivery.annotation.TlvTag
import kotlinx.serialization.Serializable

@Serializable
@Message(type = 0x0B10)
data class TerminalPrintResponse(
    @TlvTag(0x0BB1) val printStatus: String? = null,
    @TlvTag(0x0BB5) val printPage: String? = null,
    @TlvTag(0x0005) val serialnumber: String? = null,
    @TlvTag(0x0019) val firmware: String? = null,
    @TlvTag(0x0020) val bcVersion: String? = null,
    @TlvTag(0x0BB2) val printSize: String? = null,
) : Response() {

    /**
     * Builds a response with every field null and sets only the inherited result, so every status
     * check except isStatusNullOrEmpty returns false.
     */
    constructor(result: Int) : this() {
        this.result = result
    }

    /**
     * Status codes run from "0" for success to "9" for busy, and are compared as strings.
     */
    fun isStatusOk() = printStatus == "0"
    fun isStatusNullOrEmpty() = printStatus.isNullOrEmpty()
    fun isPrintInitError() = printStatus == "1"
    fun isErrorWrongPageError() = printStatus == "2"
    fun isPageHashError() = printStatus == "3"
    fun isPrintBufferOverFlowError() = printStatus == "4"
    fun isParamInvalidError() = printStatus == "5"
    fun isDecompressError() = printStatus == "6"
    fun isHashError() = printStatus == "7"
    fun isNoPrinterError() = printStatus == "8"
    fun isBusy() = printStatus == "9"

    /**
     * errorCode comes from Response, so a null, empty or whitespace-only value counts as invalid.
     */
    override fun isInvalid() = errorCode.isNullOrBlank()
    override fun shouldSetNetworkPreference() = false
    override fun shouldUpdateDateTime() = false

    /**
     * trimMargin strips each line up to its leading '|', and the result and errorCode values are
     * left out.
     */
    override fun toString(): String {
        return """
            |TerminalPrintResponse(
            |  printStatus='$printStatus',
            |  printPage='$printPage',
            |  serialnumber='$serialnumber',
            |  firmware='$firmware',
            |  bcVersion='$bcVersion',
            |  printSize='$printSize',
            |)
        """.trimMargin()
    }
}
