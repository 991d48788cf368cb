package br.com.obnelia.pagseguro.lib.tlv.delivery.response

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
abstract class Response(
    val errorCode: String? = null,
    val errorMessage: String? = null,
    val dateTime: String? = null,
    internal val requestSendLog: Boolean? = null,
    internal val enableSendMetrics: Boolean? = null,
    internal val networkPreference: Int? = null,
) {
    /**
     * Excluded from serialization, so it is never decoded from a payload; it stays 0 until code in
     * this module sets it.
     */
    @Transient
    var result: Int = 0
        internal set

    internal abstract fun shouldSetNetworkPreference(): Boolean

    internal abstract fun shouldUpdateDateTime(): Boolean

    internal abstract fun isInvalid(): Boolean

    override fun toString(): String {
        // trimMargin leaves one field per line, so Logger.dumpResponse can split on newlines and
        // log each field as its own entry.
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
