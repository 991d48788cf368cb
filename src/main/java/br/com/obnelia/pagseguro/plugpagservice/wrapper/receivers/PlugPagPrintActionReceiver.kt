/*
 * Relays the post-operation broadcast to the single print action listener, which is held in a
 * process-wide static field.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.PP_TRANSACTION_CODE
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagPrintActionListener

/**
 * Receives the service's PlugPag.ACTION_POST_OPERATION broadcast, sent after a payment when a print
 * action listener is set, and asks that listener what to do with the customer's receipt.
 */
class PlugPagPrintActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // With no listener set, the broadcast is dropped silently.
        printListener?.onPrintActionRequested(intent.getStringExtra(PP_TRANSACTION_CODE))
    }

    /**
     * Because the field is static, setting a new listener replaces the previous one for every
     * receiver instance.
     */
    companion object {
        /** The listener of the whole process, set by PlugPag.setPrintActionListener. */
        @JvmStatic
        var printListener: PlugPagPrintActionListener? = null
    }
}
