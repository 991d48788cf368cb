/*
 * Data-class exception whose default message reports NFC detection failing because CardInfo is
 * null.
 */
package br.com.obnelia.pagseguro.feature.taponpix.exception

data class DetectNFCCardInfoNullException(override val message: String = "Unable to detect NFC because CardInfo is null") : Exception()
