/*
 * Pairs each blocking PlugPag operation with an async runner. Every method takes the listener that
 * gets the outcome and a zero-argument lambda that performs the blocking call, so the caller
 * captures the request data, e.g. { doPayment(paymentData) }. The lambda's return type fixes what
 * the listener receives. disposeSubscriber is the one method with neither listener nor operation.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.asyncplugpag

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagAbortResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagInitializationResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagInstallment
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagNFCResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrintResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrinterListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagTransactionResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagCmdExchangeResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagAPDUCmdExchangeListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagAbortListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagActivationListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagInstallmentsListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagIsActivatedListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagLastTransactionListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagNFCListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagPaymentListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagSetStylesListener

/** Runs each operation off the caller's thread and reports its outcome to the listener. */
interface PlugPagAsyncContract {
    /**
     * Payment and void share PlugPagPaymentListener, and both lambdas return a
     * PlugPagTransactionResult.
     */
    fun doAsyncPayment(listener: PlugPagPaymentListener, operation: () -> PlugPagTransactionResult)
    /**
     * Named asyncSetStyle here but asyncSetStyles in BasePlugPag; the lambda returns
     * setStyleData's Boolean.
     */
    fun asyncSetStyle(listener: PlugPagSetStylesListener, operation: () -> Boolean)
    /**
     * Activation and deactivation share PlugPagActivationListener and PlugPagInitializationResult.
     */
    fun doAsyncInitializeAndActivatePinpad(listener: PlugPagActivationListener, operation: () -> PlugPagInitializationResult)
    /**
     * The lambda returns isAuthenticated's Boolean.
     */
    fun asyncIsAuthenticated(isActivatedListener: PlugPagIsActivatedListener, operation: () -> Boolean)
    fun asyncDeactivate(listener: PlugPagActivationListener, operation: () -> PlugPagInitializationResult)
    fun doAsyncVoidPayment(listener: PlugPagPaymentListener, operation: () -> PlugPagTransactionResult)
    fun asyncAbort(listener: PlugPagAbortListener, operation: () -> PlugPagAbortResult)
    fun asyncGetLastApprovedTransaction(listener: PlugPagLastTransactionListener, operation: () -> PlugPagTransactionResult)
    /**
     * Takes the string installments of the one-argument calculateInstallments.
     */
    fun asyncCalculateInstallments(listener: PlugPagInstallmentsListener, operation: () -> Array<String>)
    /**
     * Expects an Array of PlugPagInstallment, so the List from the two-argument
     * calculateInstallments needs toTypedArray before it fits.
     */
    fun asyncCalculateInstallmentsWithTotalAmount(listener: PlugPagInstallmentsListener, operation: () -> Array<PlugPagInstallment>)
    /**
     * Both reprints report through PlugPagPrinterListener with a PlugPagPrintResult.
     */
    fun asyncReprintCustomerReceipt(listener: PlugPagPrinterListener, operation: () -> PlugPagPrintResult)
    fun asyncReprintEstablishmentReceipt(listener: PlugPagPrinterListener, operation: () -> PlugPagPrintResult)
    /**
     * Write and read share PlugPagNFCListener and PlugPagNFCResult.
     */
    fun asyncWriteNFC(listener: PlugPagNFCListener, operation: () -> PlugPagNFCResult)
    fun asyncReadNFC(listener: PlugPagNFCListener, operation: () -> PlugPagNFCResult)
    /**
     * Reports through PlugPagAbortListener, while its lambda returns the PlugPagNFCResult that
     * abortNFC answers.
     */
    fun asyncAbortNFC(listener: PlugPagAbortListener, operation: () -> PlugPagNFCResult)
    fun disposeSubscriber()
    /**
     * The APDU exchange has its own listener type and returns PlugPagCmdExchangeResult.
     */
    fun asyncApduCommand(listener: PlugPagAPDUCmdExchangeListener, operation: () -> PlugPagCmdExchangeResult)
}
