/*
 * A single Boolean callback, so accepting and declining share one method.
 */
package br.com.obnelia.pagseguro.lib.commonui.dcc.view

/**
 * Answers the DCC screens: true when the card holder accepts the foreign currency (or the void).
 */
interface UserAcceptanceCallback {
    fun onUserAcceptanceListener(accepted: Boolean)
}
