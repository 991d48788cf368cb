package br.com.obnelia.pagseguro.plugpag.qrcode.metrics

import android.os.Bundle

/**
 * Constants representing Wait for QR code Payment metrics
 */
const val WAIT_FOR_QR_CODE_PAYMENT_VALUE = "WaitForQRCodePaymentValue"
const val WAIT_FOR_QR_CODE_PAYMENT_QR_CODE = "WaitForQRCodePaymentQRCode"
const val WAIT_FOR_QR_CODE_PAYMENT_QR_CODE_TYPE = "WaitForQRCodePaymentQRCodeType"

/**
 * Function to get the metrics attributes related to waiting for a QR code payment.
 *
 * @param qrCode The QR code for the payment
 * @param value The value of the payment
 * @param qrCodeType The type of QR code
 * @return A Bundle containing the metrics attributes
 */
internal fun getWaitForQRCodePaymentMetricsAttributes(
    qrCode: String,
    value: Int,
    qrCodeType: Int
): Bundle{
    // Keys carry the wait prefix so this event's values stay distinct from the show and
    // cancellation bundles. Inputs are stored unchanged, including empty strings.
    val bundle = Bundle()
    bundle.putString(WAIT_FOR_QR_CODE_PAYMENT_QR_CODE, qrCode)
    bundle.putInt(WAIT_FOR_QR_CODE_PAYMENT_VALUE, value)
    bundle.putInt(WAIT_FOR_QR_CODE_PAYMENT_QR_CODE_TYPE, qrCodeType)
    return bundle
}
