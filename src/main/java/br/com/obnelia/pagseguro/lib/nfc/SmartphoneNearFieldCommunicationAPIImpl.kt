/*
 * Drives the phone's NFC adapter through Android foreground dispatch and relays APDUs to an IsoDep
 * tag. getInstance stores the Activity and Context in the companion before the singleton is first
 * built, so the adapter is looked up with that first Context. Later calls replace the stored
 * Activity that startNFC and closeNFC use, but the adapter stays as it was first resolved.
 * sendAPDU works only after setIsoDep has supplied a tag.
 */
package br.com.obnelia.pagseguro.lib.nfc

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.tech.IsoDep
import br.com.obnelia.pagseguro.lib.log.SmartLog

class SmartphoneNearFieldCommunicationAPIImpl : INearFieldCommunicationAPI, ISmartphoneNearFieldCommunicationAPI {

    private var isoDep: IsoDep? = null

    /**
     * Null when the device has no NFC adapter, and that null is what hasNFC reports.
     */
    var nfcAdapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(context)

    override fun hasNFC(): Boolean {
        SmartLog.log("hasNFC = " + (nfcAdapter != null).toString())
        return nfcAdapter != null
    }

    override fun startNFC() {
        SmartLog.log("start NFC")
        if (hasNFC()) {
            if (nfcAdapter == null) {
                SmartLog.log("adapter null ")
                return
            }

            // The intent reopens the stored context's own class with SINGLE_TOP, so a discovered
            // tag goes to the existing activity rather than a new one. The request code is 0.
            val pendingIntent = PendingIntent.getActivity(
                context,
                0,
                Intent(context, context?.javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_MUTABLE
            )

            val intentFilters = arrayOf(IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED))
            // With null tech lists and the ACTION_TAG_DISCOVERED filter, any discovered tag is
            // dispatched.
            nfcAdapter?.enableForegroundDispatch(activity, pendingIntent, intentFilters, null)
        } else {
            SmartLog.log("Doesn't have NFC")
        }
    }

    override fun closeNFC() {
        if (hasNFC()) {
            SmartLog.log("Close NFC")
            nfcAdapter?.disableForegroundDispatch(activity)
        } else {
            SmartLog.log("Doesn't have NFC")
        }
    }

    override fun sendAPDU(command: ByteArray): ByteArray {
        SmartLog.log("sendAPDU")
        // An empty array signals failure: either no IsoDep has been set, or transceive threw and
        // the exception was logged.
        return try {
            isoDep?: return ByteArray(0)
            isoDep!!.transceive(command)

        } catch (e: Exception) {
            SmartLog.throwable(e)
            SmartLog.log("Falha ao envio comando Apdu =" + e.message)
            ByteArray(0)
        }

    }

    fun setIsoDep(isoDep: IsoDep?) {
        SmartLog.log("set Iso dep")
        this.isoDep = isoDep
    }

    companion object {
        private var activity: Activity? = null
        private var context: Context? = null
        private val singletonInstance: SmartphoneNearFieldCommunicationAPIImpl by lazy(
            LazyThreadSafetyMode.PUBLICATION
        ) { SmartphoneNearFieldCommunicationAPIImpl() }

        fun getInstance(
            activity: Activity,
            context: Context
        ): INearFieldCommunicationAPI {
            this.activity = activity
            this.context = context
            return singletonInstance
        }
    }
}
