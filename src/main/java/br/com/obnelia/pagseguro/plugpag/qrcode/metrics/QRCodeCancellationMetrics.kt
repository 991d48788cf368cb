package br.com.obnelia.pagseguro.plugpag.qrcode.metrics

import android.os.Bundle

/**
 * Constants representing QR code cancellation metrics
 */
const val QR_CODE_CANCELLATION_VALUE = "QRCodeCancellationValue"
const val QR_CODE_CANCELLATION_QR_CODE = "QRCodeCancellationQRCode"
const val QR_CODE_CANCELLATION_QR_CODE_TYPE = "QRCodeCancellationQRCodeType"

/**
 * Function to get the metrics attributes related to QR code cancellation.
 *
 * @param qrCode The QR code being cancelled
 * @param value The value of the transaction
 * @param qrCodeType The type of QR code
 * @return A Bundle containing the metrics attributes
 */
internal fun getQRCodeCancellationMetricsAttributes(
    qrCode: String,
    value: Int,
    qrCodeType: Int
): Bundle {
    // Every key carries the cancellation prefix, so this bundle never shares a key with the other
    // QR code metric bundles. Values are stored as given, with no checks, so an empty qrCode is
    // kept as-is.
    val bundle = Bundle()
    bundle.putString(QR_CODE_CANCELLATION_QR_CODE, qrCode)
    bundle.putInt(QR_CODE_CANCELLATION_VALUE, value)
    bundle.putInt(QR_CODE_CANCELLATION_QR_CODE_TYPE, qrCodeType)
    return bundle
}
