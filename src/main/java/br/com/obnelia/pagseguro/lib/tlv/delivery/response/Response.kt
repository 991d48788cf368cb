/*
 * Base type for decoded TLV responses, in which each constructor property is tied to a message tag
 * number through TlvTag, and each subclass answers three internal checks. The result code is left
 * out of serialization and can be written only from inside the module.
 */
package br.com.obnelia.pagseguro.lib.tlv.delivery.response

import br.com.obnelia.pagseguro.lib.tlv.delivery.annotation.TlvTag
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
abstract class Response(
    @TlvTag(0x0001) val errorCode: String? = null,
    @TlvTag(0x0002) val errorMessage: String? = null,
    @TlvTag(0x0003) val dateTime: String? = null,
    @TlvTag(0x0004) internal val requestSendLog: Boolean? = null,
    @TlvTag(0x0006) internal val enableSendMetrics: Boolean? = null,
    @TlvTag(0x0007) internal val networkPreference: Int? = null,
) {
    /**
     * Transient keeps this value out of the serialized form, so it starts at 0 until code in this
     * module sets it.
     */
    @Transient
    var result: Int = 0
        internal set

    internal abstract fun shouldSetNetworkPreference(): Boolean

    internal abstract fun shouldUpdateDateTime(): Boolean

    internal abstract fun isInvalid(): Boolean

    /**
     * Each line begins with a bar, which trimMargin removes along with the indentation before it;
     * the fallback name covers subclasses that have no simple name, such as anonymous ones.
     */
    override fun toString(): String {
        return """
            |${this::class.simpleName ?: "Response"}(
            |  result=$result,
            |  errorCode='$errorCode',
            |  errorMessage='$errorMessage',
            |  dateTime='$dateTime',
            |  requestSendLog='$requestSendLog',
            |  enableSendMetrics='$enableSendMetrics',
            |  networkPreference='$networkPreference'
            |)
        """.trimMargin()
    }
}
