/*
 * Two constants, each carrying a fixed lowercase string read through value.
 */
package br.com.obnelia.pagseguro.feature.taponpix.enum_

/**
 * The wallets on the customer's phone that can take a Pix code by NFC; value names it in metrics.
 */
enum class WalletEnum(val value: String) {
    GOOGLE_PAY("google_pay"),
    PAGBANK("pagbank")
}
