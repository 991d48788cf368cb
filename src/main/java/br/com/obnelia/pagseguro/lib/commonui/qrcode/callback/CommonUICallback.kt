/*
 * Lifecycle, style, error and button events of the QR code screen, each reported through its own
 * method.
 */
package br.com.obnelia.pagseguro.lib.commonui.qrcode.callback

/**
 * Tells the screen's opener what happens on the QR code screen.
 */
interface CommonUICallback {
    fun onActivityCreated()
    fun onActivityClosed()
    fun onPlugPagStyleChanged()
    fun onError(message: String)
    fun onCancelClick()
    fun onEnterCodeClick()
}
