/*
 * Three single-method listeners, one per user choice on the QR code screen. They are plain
 * interfaces, not fun interfaces, so Kotlin callers must use object expressions.
 */
package br.com.obnelia.pagseguro.lib.commonui.qrcode.view

/** Called when the QR code operation is cancelled on screen (or the screen leaves unanswered). */
interface CancelListener {
    fun onCancel()
}

/** Called when the user chooses to type the activation code instead of reading the QR code. */
interface ManualActivationListener {
    fun onManualActivation()
}

/** Called when the user chooses to keep waiting for the QR code payment. */
interface WaitForPaymentListener {
    fun onWaitForPayment()
}
