/*
 * Declares a single call that asks for NFC to be started again after a delay.
 */
package br.com.obnelia.pagseguro.feature.taponpix.view

interface ISmartPOSTapOnViewModel {
    fun restartNFCDelayed()
}
