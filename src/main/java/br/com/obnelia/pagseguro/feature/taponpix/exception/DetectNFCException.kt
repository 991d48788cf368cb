/*
 * One exception whose message property defaults to a fixed text that callers may override.
 */
package br.com.obnelia.pagseguro.feature.taponpix.exception

data class DetectNFCException(override val message: String = "Unable to detect NFC") : Exception()
