/*
 * sendAPDU names no card, so it always talks to the most recently discovered tag.
 */
package br.com.obnelia.pagseguro.lib.nfc

/**
 * The phone's reader: exchanges APDUs with the tag last discovered.
 */
interface ISmartphoneNearFieldCommunicationAPI {
    fun sendAPDU(command: ByteArray): ByteArray
}
