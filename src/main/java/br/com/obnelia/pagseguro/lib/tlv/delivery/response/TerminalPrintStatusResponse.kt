/*
 * Holds a terminal's print-status reply, with each TLV tag mapped to an optional string field, and
 * reports whether printing finished; it answers false to the base class's date-time and
 * network-preference checks.
 */
package br.com.obnelia.pagseguro.lib.tlv.delivery.response

import br.com.obnelia.pagseguro.lib.tlv.delivery.annotation.Message
import br.com.obnelia.pagseguro.lib.tlv.delivery.annotation.TlvTag
import kotlinx.serialization.Serializable

@Serializable
@Message(type = 2834)
data class TerminalPrintStatusResponse(
    @TlvTag(tag = 2993)
    val printStatus: String? = null,

    @TlvTag(tag = 5)
    val serialnumber: String? = null,

    @TlvTag(tag = 25)
    val firmware: String? = null,

    @TlvTag(tag = 32)
    val bcVersion: String? = null,
) : Response() {

    /**
     * Builds a reply that carries only a result code, with every field left null.
     */
    constructor(result: Int) : this() {
        this.result = result
    }

    /**
     * A null printStatus gives false, so a missing status counts as not done; only exactly "4"
     * counts as done.
     */
    fun isPrintDone() = printStatus.equals("4")

    fun isStatusNullOrBlank() = printStatus.isNullOrBlank()

    override fun shouldUpdateDateTime(): Boolean = false

    override fun shouldSetNetworkPreference(): Boolean = false

    override fun isInvalid(): Boolean {
        return this.errorCode.isNullOrBlank()
    }

    /**
     * trimMargin strips each line's leading whitespace and '|' marker, and null fields print as
     * 'null'.
     */
    override fun toString(): String {
        return """
            |TerminalPrintStatusResponse(
            |  printStatus='$printStatus',
            |  serialnumber='$serialnumber',
            |  firmware='$firmware',
            |  bcVersion='$bcVersion'
            |)
        """.trimMargin()
    }


}
