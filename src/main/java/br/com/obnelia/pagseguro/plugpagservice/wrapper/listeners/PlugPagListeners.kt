/*
 * Declares the callback interfaces through which asynchronous calls report back. Most split an
 * outcome into a success and an error method, progress methods relay the service's events while an
 * operation runs, and the print callbacks report receipt printing during a payment.
 * PlugPagPrintActionListener differs from the rest: it is called from PlugPagPrintActionReceiver
 * when a broadcast arrives, not by a running call.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEventData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagInitializationResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagInstallment
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagNFCResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrintResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagTransactionResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagCmdExchangeResult

// Callbacks of the async calls (AsyncPlugPag), one interface per kind of operation.

interface PlugPagPaymentListener {
    fun onSuccess(result: PlugPagTransactionResult)
    /**
     * Receives the same result type as onSuccess, so the method chosen, not the type, tells the
     * outcome.
     */
    fun onError(result: PlugPagTransactionResult)
    fun onPaymentProgress(eventData: PlugPagEventData)
    fun onPrinterSuccess(printerResult: PlugPagPrintResult)
    fun onPrinterError(printerResult: PlugPagPrintResult)
}

interface PlugPagActivationListener {
    fun onSuccess(result: PlugPagInitializationResult)
    fun onError(result: PlugPagInitializationResult)
    fun onActivationProgress(eventData: PlugPagEventData)
}

interface PlugPagAbortListener {
    fun onAbortRequested(abortRequested: Boolean)
    fun onError(errorMessage: String)
}

interface PlugPagInstallmentsListener {
    /**
     * The two calls deliver two result shapes: plain strings per installment, or installment
     * objects that carry the total amount.
     */
    fun onCalculateInstallments(installments: Array<String>)
    fun onCalculateInstallmentsWithTotalAmount(installments: Array<PlugPagInstallment>)
    fun onError(errorMessage: String)
}

interface PlugPagIsActivatedListener {
    fun onIsActivated(isActivated: Boolean)
    fun onError(errorMessage: String)
}

interface PlugPagLastTransactionListener {
    fun onRequestedLastTransaction(result: PlugPagTransactionResult)
    fun onError(result: PlugPagTransactionResult)
}

interface PlugPagNFCListener {
    fun onSuccess(result: PlugPagNFCResult)
    fun onError(result: PlugPagNFCResult)
}

interface PlugPagSetStylesListener {
    /**
     * A false success is a normal outcome here; onError carries only a message.
     */
    fun onSetStylesFinished(success: Boolean)
    fun onError(errorMessage: String)
}

interface PlugPagAPDUCmdExchangeListener {
    fun onSuccess(result: PlugPagCmdExchangeResult)
    fun onError(result: PlugPagCmdExchangeResult)
}

/**
 * Set with PlugPag.setPrintActionListener: after a payment the service asks the app, through
 * PlugPagPrintActionReceiver, what to do with the customer's receipt; the app answers with
 * PlugPag.doPrintAction.
 */
interface PlugPagPrintActionListener {
    /**
     * transactionCode is nullable because the receiver passes the broadcast's PP_TRANSACTION_CODE
     * extra as is, which is null when it is absent.
     */
    fun onPrintActionRequested(transactionCode: String?)
}
