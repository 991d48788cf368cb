/*
 * Adapts the terminal's NFC manager to the shared NFC interfaces on a smart POS device. The
 * Android Context comes from the global injection scope and feeds a manager that is built lazily,
 * so nothing is resolved until the first NFC call. startNFC and closeNFC act only when
 * hasContactless reports contactless support, while sendAPDU and detectNFC go straight to the
 * manager.
 */
package br.com.obnelia.pagseguro.lib.nfc

import android.content.Context
import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.lib.model.extension.hasContactless
import br.com.obnelia.pagseguro.plugpag.libterminal.nfc.INFCManager
import br.com.obnelia.pagseguro.plugpag.libterminal.nfc.NFCCardType
import br.com.obnelia.pagseguro.plugpag.libterminal.nfc.NFCManager
import br.com.obnelia.pagseguro.plugpag.libterminal.nfc.results.CardInfoResult
import kotlin.reflect.typeOf

class SmartPOSNearFieldCommunicationAPIImpl: INearFieldCommunicationAPI, ISmartPOSNearFieldCommunicationAPI {

    // Resolved from the global injection scope by its full type
    private val context: Context by lazy {
        // The cast throws ClassCastException if the scope holds something other than a Context
        // under this type.
        GlobalScope.getInstance(object : FullInjectType<Context>(typeOf<Context>()) {}.type) as Context
    }

    /**
     * Built on first use, and building it forces the context lookup above.
     */
    private val nfcManager: INFCManager by lazy { NFCManager.getInstance(context) }

    override fun hasNFC(): Boolean = hasContactless()

    override fun startNFC() {
        if (hasNFC()) {
            SmartLog.log("Starting NFC")
            nfcManager.start()
        } else {
            SmartLog.log("Doesn't have NFC")
        }
    }

    override fun closeNFC() {
        if (hasNFC()) {
            SmartLog.log("Closing NFC")
            nfcManager.close()
        } else {
            SmartLog.log("Doesn't have NFC")
        }
    }

    override fun sendAPDU(cid: Byte, command: ByteArray): ByteArray {
        SmartLog.log("Sending APDU command")
        return nfcManager.sendAPDUCommand(cid, command)
    }

    override fun detectNFC(timeout: Int): CardInfoResult {
        SmartLog.log("SmartPOSNearFieldCommunicationAPIImpl detectNFC")
        // Polls for an ISO 14443 A or B card and passes the caller's timeout through unchanged.
        return nfcManager.detectCardDirectly(NFCCardType.ISO14443_AB, timeout)
    }

    companion object {
        /**
         * PUBLICATION may run the constructor on several threads at once, but every caller
         * receives the first instance that was published.
         */
        private val singletonInstance: INearFieldCommunicationAPI by lazy(LazyThreadSafetyMode.PUBLICATION) { SmartPOSNearFieldCommunicationAPIImpl() }

        fun getInstance(): INearFieldCommunicationAPI = singletonInstance
    }
}
