/*
 * Four constants, one per purpose; a new purpose needs its own constant, texts and cancel flow.
 */
package br.com.obnelia.pagseguro.lib.commonui.qrcode.common

/**
 * What the QR code on screen is for; it picks the screen's texts and its cancel flow.
 */
enum class QrCodeType {
    QR_CODE_TECH_ACTIVATION,
    QR_CODE_PAYMENT_TRANSACTION,
    QR_CODE_REFUND_TRANSACTION,
    QR_CODE_PAGBANK
}
