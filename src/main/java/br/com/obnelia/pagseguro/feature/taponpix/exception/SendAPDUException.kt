/*
 * Data-class exception whose default message reports that an APDU command could not be sent.
 */
package br.com.obnelia.pagseguro.feature.taponpix.exception

data class SendAPDUException(override val message: String = "Unable to send APDU command") : Exception()
