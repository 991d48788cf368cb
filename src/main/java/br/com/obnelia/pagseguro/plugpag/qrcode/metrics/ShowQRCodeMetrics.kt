package br.com.obnelia.pagseguro.plugpag.qrcode.metrics

import android.os.Bundle

/**
 * Constants representing Show QR code payment metrics
 */
const val SHOW_QR_CODE_PAYMENT_VALUE = "ShowQRCodePaymentValue"
const val SHOW_QR_CODE_PAYMENT_QR_CODE = "ShowQRCodePaymentQRCode"
const val SHOW_QR_CODE_PAYMENT_QR_CODE_TYPE = "ShowQRCodePaymentQRCodeType"

/**
 * Function to get the metrics attributes related to showing a QR code payment.
 *
 * @param qrCode The QR code to show for the payment
 * @param value The value of the payment
 * @param qrCodeType The type of QR code
 * @return A Bundle containing the metrics attributes
 */
internal fun getShowQRCodePaymentMetricsAttributes(
    qrCode: String,
    value: Int,
    qrCodeType: Int
): Bundle {
    // Keys carry the show prefix so these values stay apart from the wait and cancellation events
    // for the same QR code. Inputs are stored unchanged.
    val bundle = Bundle()
    bundle.putString(SHOW_QR_CODE_PAYMENT_QR_CODE, qrCode)
    bundle.putInt(SHOW_QR_CODE_PAYMENT_VALUE, value)
    bundle.putInt(SHOW_QR_CODE_PAYMENT_QR_CODE_TYPE, qrCodeType)
    return bundle
}
