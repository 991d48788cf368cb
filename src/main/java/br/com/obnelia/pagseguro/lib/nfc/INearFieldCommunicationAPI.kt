/*
 * startNFC and closeNFC return nothing, so whether the reader exists is asked separately, through
 * hasNFC.
 */
package br.com.obnelia.pagseguro.lib.nfc

/**
 * The device's NFC reader, as Tap on Pix uses it.
 */
interface INearFieldCommunicationAPI {
    fun hasNFC(): Boolean
    fun startNFC()
    fun closeNFC()
}
