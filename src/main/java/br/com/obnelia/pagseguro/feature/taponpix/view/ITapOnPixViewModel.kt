/*
 * Declares starting, closing and checking NFC, plus cancelling, for one view model.
 */
package br.com.obnelia.pagseguro.feature.taponpix.view

interface ITapOnPixViewModel {
    fun startNFC()
    fun closeNFC()
    fun hasNFC(): Boolean
    fun onCancel()
}
