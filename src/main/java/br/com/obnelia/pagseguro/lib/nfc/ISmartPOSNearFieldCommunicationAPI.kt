/*
 * detectNFC takes a timeout and reports its result as a CardInfoResult; sendAPDU then addresses
 * the card by its cid byte.
 */
package br.com.obnelia.pagseguro.lib.nfc

import br.com.obnelia.pagseguro.plugpag.libterminal.nfc.results.CardInfoResult

/**
 * The Smart POS reader: waits for a card in the field, then exchanges APDUs with it by its cid.
 */
interface ISmartPOSNearFieldCommunicationAPI {
    fun sendAPDU(cid: Byte, command: ByteArray): ByteArray
    fun detectNFC(timeout: Int): CardInfoResult
}
