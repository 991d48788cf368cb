package br.com.obnelia.pagseguro.plugpag.qrcode.metrics

import android.os.Bundle

/**
 * Constants representing QR code payment error metrics
 */
const val QR_CODE_PAYMENT_ERROR_VALUE = "QRCodePaymentErrorValue"
const val QR_CODE_PAYMENT_ERROR_QR_CODE = "QRCodePaymentErrorQRCode"
const val QR_CODE_PAYMENT_ERROR_QR_CODE_TYPE = "QRCodePaymentErrorQRCodeType"
/**
 * The keys use the payment error prefix so they stay distinct from the show, wait and cancellation
 * keys.
 */
const val QR_CODE_PAYMENT_ERROR_MESSAGE = "QRCodePaymentErrorMessage"

/**
 * Function to get the metrics attributes related to QR code payment errors.
 *
 * @param qrCode The QR code related to the payment
 * @param value The value of the transaction
 * @param qrCodeType The type of QR code
 * @param message The error message
 * @return A Bundle containing the metrics attributes
 */
internal fun getQRCodePaymentErrorMetricsAttributes(
    qrCode: String,
    value: Int,
    qrCodeType: Int,
    message: String
) : Bundle {

    // Nothing is validated or trimmed. An empty qrCode or message is stored as an empty string,
    // and value is stored without any unit conversion.
    val bundle = Bundle()
    bundle.putString(QR_CODE_PAYMENT_ERROR_QR_CODE, qrCode)
    bundle.putInt(QR_CODE_PAYMENT_ERROR_VALUE, value)
    bundle.putInt(QR_CODE_PAYMENT_ERROR_QR_CODE_TYPE, qrCodeType)
    bundle.putString(QR_CODE_PAYMENT_ERROR_MESSAGE, message)

    return bundle
}
