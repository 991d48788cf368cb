/*
 * QR code payment event with code 20 and default Portuguese and English messages.
 */
package br.com.obnelia.pagseguro.plugpag

class QrCodeEvent internal constructor(
    customMessage: String = "PAGAMENTO VIA QRCODE",
    foreignMessage: String = "PAYMENT WITH QR CODE"
) : PlugPagEventData(20, customMessage, foreignMessage)
