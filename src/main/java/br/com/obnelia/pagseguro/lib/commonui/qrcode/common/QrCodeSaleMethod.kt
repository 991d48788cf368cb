/*
 * Two constants, one for each QR code scheme the sale screen handles.
 */
package br.com.obnelia.pagseguro.lib.commonui.qrcode.common

/**
 * The scheme of a payment QR code; a Pix one may also go to the customer's phone by NFC.
 */
enum class QrCodeSaleMethod {
    QR_CODE_SALE_ELO,
    QR_CODE_SALE_PIX
}
