/*
 * Exposes the transport error base to Java callers as a static getter.
 */
package br.com.obnelia.pagseguro.lib.bluetooth

object CommunicationConstants {
    /** Transport errors are this base less an offset (2..18), so they never look like a byte. */
    private const val ERR_BASE = -1000

    @JvmStatic
    fun getErrBase(): Int = ERR_BASE
}
