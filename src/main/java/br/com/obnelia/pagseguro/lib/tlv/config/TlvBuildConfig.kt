/*
 * isDebug is a constant false, so debug checks always take the release path.
 */
package br.com.obnelia.pagseguro.lib.tlv.config

/** Build flags of the TLV library: a release build, whose Logger stays quiet. */
object TlvBuildConfig {
    fun isDebug(): Boolean = false
}
