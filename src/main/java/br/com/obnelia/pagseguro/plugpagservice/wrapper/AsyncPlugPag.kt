/*
 * Adapts the callback-style asynchronous operations of the PlugPag interface onto a shared command
 * object. Each public method builds a block that calls servicePagCommand with isAsync set to true,
 * or calls an inherited NFC or APDU helper, and hands that block together with the caller's
 * listener to asyncMethods. Payment, void, activation and deactivation also replace the shared
 * eventListener and, for payment and void, printerListener. Abort and both reprints read those
 * fields instead of building their own. Reprints therefore target the listeners of the latest
 * payment or void, and abort targets the latest of those four calls.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

import android.content.Context

import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagAPDUCmdExchangeListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagAbortListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagActivationListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagInstallmentsListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagIsActivatedListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagLastTransactionListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagNFCListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagPaymentListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagSetStylesListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.metric.WrapperMetric

/**
 * Concrete subclasses get all async operations from here and supply the rest of BasePlugPag.
 */
abstract class AsyncPlugPag(
    context: Context,
    metricListener: ((WrapperMetric) -> Unit)?
) : BasePlugPag(
    context = context,
    metricListener = metricListener
) {

    override fun doAsyncPayment(
        paymentData: PlugPagPaymentData,
        listener: PlugPagPaymentListener) {

        // This field and printerListener are stored for later calls. The queued block uses the
        // listeners built here, so each payment keeps its own caller's listener.
        val paymentEventListener = getEventListener(listener).also { eventListener = it }
        val paymentPrinterListener = getPrinterListener(listener).also { printerListener = it }

        asyncMethods.doAsyncPayment(listener) {
            servicePagCommand.doPayment(
                paymentData = paymentData,
                listener = paymentEventListener,
                printerListener = paymentPrinterListener,
                printerLayout = printerLayout,
                isAsync = true) {

                // The trailing callback of doPayment hands back a value that is stored in the
                // shared paymentConnection field.
                paymentConnection = it
            }
        }
    }

    override fun doAsyncInitializeAndActivatePinpad(
        activationData: PlugPagActivationData,
        listener: PlugPagActivationListener) {

        // Unlike payment, this block reads the field rather than a local. The listener used is
        // whatever eventListener holds when the block executes, so a later call that replaces it
        // first redirects these activation events.
        eventListener = getEventListener(listener)

        asyncMethods.doAsyncInitializeAndActivatePinpad(listener) {
            servicePagCommand.initializeAndActivatePinpad(
                activationData = activationData,
                listener = eventListener,
                isAsync = true)
        }
    }

    override fun asyncDeactivate(
        activationData: PlugPagActivationData,
        listener: PlugPagActivationListener) {

        eventListener = getEventListener(listener)

        asyncMethods.asyncDeactivate(listener) {
            // The positional true is the isAsync flag, given by name in the other calls.
            servicePagCommand.deactivate(activationData, eventListener, true)
        }
    }

    override fun asyncIsAuthenticated(
        isActivatedListener: PlugPagIsActivatedListener) {

        asyncMethods.asyncIsAuthenticated(isActivatedListener) {
            // The block evaluates to the command's result, so asyncMethods receives that value for
            // isActivatedListener. The same pattern applies to the last-transaction and
            // installments calls below.
            servicePagCommand.isAuthenticated(isAsync = true)
        }
    }

    override fun asyncSetStyles(
        styleData: PlugPagStyleData,
        isSetStylesListener: PlugPagSetStylesListener) {

        asyncMethods.asyncSetStyle(isSetStylesListener) {
            servicePagCommand.setStyleData(
                styleData = styleData,
                printerLayout = printerLayout,
                isAsync = true)
        }
    }

    override fun doAsyncVoidPayment(
        voidData: PlugPagVoidData,
        listener: PlugPagPaymentListener) {

        // Mirrors doAsyncPayment: locals keep this void's listeners fixed even if another call
        // overwrites the fields, but no connection is captured.
        val voidEventListener = getEventListener(listener).also { eventListener = it }

        val voidPrinterListener = getPrinterListener(listener).also { printerListener = it }

        asyncMethods.doAsyncVoidPayment(listener) {
            servicePagCommand.voidPayment(
                voidData = voidData,
                listener = voidEventListener,
                printerListener = voidPrinterListener,
                printerLayout = printerLayout,
                isAsync = true)
        }
    }

    override fun asyncAbort(listener: PlugPagAbortListener) {
        asyncMethods.asyncAbort(listener) {
            // The abort listener goes only to asyncMethods. Progress events of the abort go to the
            // eventListener left by the most recent payment, void, activation or deactivation.
            servicePagCommand.abort(
                listener = eventListener,
                isAsync = true)
        }
    }

    override fun asyncGetLastApprovedTransaction(
        listener: PlugPagLastTransactionListener) {

        asyncMethods.asyncGetLastApprovedTransaction(listener) {
            servicePagCommand.getLastApprovedTransaction(isAsync = true)
        }
    }

    override fun asyncCalculateInstallments(
        saleValue: String,
        listener: PlugPagInstallmentsListener) {

        asyncMethods.asyncCalculateInstallments(listener) {
            servicePagCommand.calculateInstallments(
                saleValue = saleValue,
                isAsync = true)
        }
    }

    override fun asyncReprintCustomerReceipt(
        listener: PlugPagPrinterListener) {

        asyncMethods.asyncReprintCustomerReceipt(listener) {
            // Printer results reach the onPrinterSuccess or onPrinterError of the last payment or
            // void listener, through the stored printerListener. The listener passed here is given
            // only to asyncMethods.
            servicePagCommand.reprintCustomerReceipt(
                listener = eventListener,
                printerListener = printerListener,
                isAsync = true)
        }
    }

    override fun asyncReprintEstablishmentReceipt(
        listener: PlugPagPrinterListener) {

        asyncMethods.asyncReprintEstablishmentReceipt(listener) {
            servicePagCommand.reprintStablishmentReceipt(
                listener = eventListener,
                printerListener = printerListener,
                isAsync = true)
        }
    }

    override fun asyncReadNFC(
        cardData: PlugPagNearFieldCardData,
        listener: PlugPagNFCListener) {

        // NFC and APDU blocks call inherited helpers directly and neither read nor replace
        // eventListener or printerListener.
        asyncMethods.asyncReadNFC(listener) { readFromNFCCard(cardData) }
    }

    override fun asyncAbortNFC(listener: PlugPagAbortListener) {
        asyncMethods.asyncAbortNFC(listener) { abortNFC() }
    }

    override fun asyncWriteNFC(
        cardData: PlugPagNearFieldCardData,
        listener: PlugPagNFCListener) {

        asyncMethods.asyncWriteNFC(listener) { writeToNFCCard(cardData) }
    }

    override fun doAsyncApduCommand(
        command: ByteArray,
        dataLength: Int,
        listener: PlugPagAPDUCmdExchangeListener) {

        asyncMethods.asyncApduCommand(listener) {
            // dataLength is forwarded unchanged; this method does not check it against the size of
            // command.
            apduCommand(command, dataLength)
        }
    }

    override fun disposeSubscriber() {
        // Delegates entirely to asyncMethods, which owns whatever subscription the queued blocks
        // use.
        asyncMethods.disposeSubscriber()
    }

    // Forwards printer callbacks to the payment listener
    fun getPrinterListener(
     paymentListener: PlugPagPaymentListener): PlugPagPrinterListener {
        // Each call creates a new adapter, so several in-flight operations can point at different
        // payment listeners.
        return object : PlugPagPrinterListener {
            override fun onError(result: PlugPagPrintResult) {
                paymentListener.onPrinterError(result)
            }

            override fun onSuccess(result: PlugPagPrintResult) {
                paymentListener.onPrinterSuccess(result)
            }
        }
    }

    // Sanitizes each event and routes it to the progress callback of the given listener type
    fun <T> getEventListener(listener: T): PlugPagEventListener {
        return object : PlugPagEventListener {
            override fun onEvent(data: PlugPagEventData) {

                val event = PlugPagEventData.getSanitizedEvent(
                data.eventCode,
                data.customMessage)

                // T is unconstrained, so the type is checked only at event time. For example, a
                // PlugPagAbortListener would reach the else branch, and every event would be
                // logged and dropped.
                when (listener) {
                    is PlugPagPaymentListener -> listener.onPaymentProgress(event)
                    is PlugPagActivationListener -> listener.onActivationProgress(event)
                    else -> Logger.info("Listener type not found")
                }
            }
        }
    }

}
