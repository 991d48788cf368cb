/*
 * The only constant, WALLET_NOT_AVAILABLE_ERROR, carries errorCode 1 for callers to report.
 */
package br.com.obnelia.pagseguro.feature.taponpix.view

/**
 * What the Tap on Pix screen shows when sending to the customer's phone fails.
 */
enum class TapOnPixErrorAction(val errorCode: Int) {
    WALLET_NOT_AVAILABLE_ERROR(1)
}
