/*
 * Gives each operation of the payment service its own connection type, which fixes the result type
 * that await casts the PP_RESULT reply to and which listeners can be passed. Every class only
 * forwards its arguments to PlugPagServiceConnection and adds a newInstance factory that calls the
 * constructor, so all reply handling lives in the base class.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections

import android.os.Message
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagAbortResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagCardInfoResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagInitializationResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPagBankActivationResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPreAutoQueryResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrintActionResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrintResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagTechActivation
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagTechPrintResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagTransactionResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEventListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrinterListener

// One connection per kind of operation, each typed by the result its operation returns.

class AbortServiceConnection(message: Message, listener: PlugPagEventListener?) : PlugPagServiceConnection<PlugPagAbortResult>(message, listener) {
    /**
     * newInstance builds a fresh connection on every call; a connection's latch finishes only
     * once, so one connection cannot serve a second request.
     */
    companion object { fun newInstance(message: Message, listener: PlugPagEventListener?) = AbortServiceConnection(message, listener) }
}

/**
 * Takes an event listener for activation progress but no printer listener, so print results in
 * replies are ignored and do not finish the operation.
 */
class ActivationServiceConnection(message: Message, listener: PlugPagEventListener?) : PlugPagServiceConnection<PlugPagInitializationResult>(message, listener) {
    companion object { fun newInstance(message: Message, listener: PlugPagEventListener?) = ActivationServiceConnection(message, listener) }
}

/**
 * Without any listener, event and print replies are dropped and only the final reply matters.
 */
class CardDataServiceConnection(message: Message) : PlugPagServiceConnection<PlugPagCardInfoResult>(message) {
    companion object { fun newInstance(message: Message) = CardDataServiceConnection(message) }
}

/**
 * Typed Any?, so await returns the PP_RESULT value without casting it to a specific type; the
 * caller must cast it.
 */
class InstallmentCalculationServiceConnection(message: Message) : PlugPagServiceConnection<Any?>(message) {
    companion object { fun newInstance(message: Message) = InstallmentCalculationServiceConnection(message) }
}

/**
 * Same shape as the plain installment connection; only the class tells the two operations apart.
 */
class InstallmentCalculationWithTotalAmountServiceConnection(message: Message) : PlugPagServiceConnection<Any?>(message) {
    companion object { fun newInstance(message: Message) = InstallmentCalculationWithTotalAmountServiceConnection(message) }
}

/**
 * With an Any? result, a successful reply that carries no PP_RESULT makes await return null.
 */
class InvalidateAuthenticationServiceConnection(message: Message) : PlugPagServiceConnection<Any?>(message) {
    companion object { fun newInstance(message: Message) = InvalidateAuthenticationServiceConnection(message) }
}

/**
 * Takes only an event listener; its result type differs from ActivationServiceConnection's.
 */
class PagBankActivationServiceConnection(message: Message, listener: PlugPagEventListener?) : PlugPagServiceConnection<PlugPagPagBankActivationResult>(message, listener) {
    companion object { fun newInstance(message: Message, listener: PlugPagEventListener?) = PagBankActivationServiceConnection(message, listener) }
}

/**
 * Takes both listeners, since a payment may send print outcomes before its final transaction
 * result.
 */
class PaymentServiceConnection(message: Message, listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?) : PlugPagServiceConnection<PlugPagTransactionResult>(message, listener, printerListener) {
    companion object { fun newInstance(message: Message, listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?) = PaymentServiceConnection(message, listener, printerListener) }
}

class PermissionServiceConnection(message: Message) : PlugPagServiceConnection<Any?>(message) {
    companion object { fun newInstance(message: Message) = PermissionServiceConnection(message) }
}

/**
 * Accepts both listeners, so print replies during the query reach printerListener.
 */
class PlugPagPreAutoQueryServiceConnection(message: Message, listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?) : PlugPagServiceConnection<PlugPagPreAutoQueryResult>(message, listener, printerListener) {
    companion object { fun newInstance(message: Message, listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?) = PlugPagPreAutoQueryServiceConnection(message, listener, printerListener) }
}

/**
 * The result type is the same PlugPagPrintResult that print replies use, but the final result
 * comes only from PP_RESULT; a PP_PRINT_RESULT reply goes to printerListener and leaves await
 * waiting.
 */
class PrinterServiceConnection(message: Message, listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?) : PlugPagServiceConnection<PlugPagPrintResult>(message, listener, printerListener) {
    companion object { fun newInstance(message: Message, listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?) = PrinterServiceConnection(message, listener, printerListener) }
}

/**
 * Shares PlugPagTransactionResult with the payment and void connections but takes no listeners.
 */
class QueryTransactionServiceConnection(message: Message) : PlugPagServiceConnection<PlugPagTransactionResult>(message) {
    companion object { fun newInstance(message: Message) = QueryTransactionServiceConnection(message) }
}

/**
 * Takes only an event listener; its final reply is read as a PlugPagPrintActionResult.
 */
class SetPrintActionListenerServiceConnection(message: Message, listener: PlugPagEventListener?) : PlugPagServiceConnection<PlugPagPrintActionResult>(message, listener) {
    companion object { fun newInstance(message: Message, listener: PlugPagEventListener?) = SetPrintActionListenerServiceConnection(message, listener) }
}

/**
 * Same as the other Any? connections, with no listeners.
 */
class SimpleServiceConnection(message: Message) : PlugPagServiceConnection<Any?>(message) {
    companion object { fun newInstance(message: Message) = SimpleServiceConnection(message) }
}

class SubAcquirerServiceConnection(message: Message) : PlugPagServiceConnection<Any?>(message) {
    companion object { fun newInstance(message: Message) = SubAcquirerServiceConnection(message) }
}

/**
 * The two technician connections both accept both listeners and differ only in result type.
 */
class TechnicianPrintServiceConnection(message: Message, listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?) : PlugPagServiceConnection<PlugPagTechPrintResult>(message, listener, printerListener) {
    companion object { fun newInstance(message: Message, listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?) = TechnicianPrintServiceConnection(message, listener, printerListener) }
}

class TechnicianServiceConnection(message: Message, listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?) : PlugPagServiceConnection<PlugPagTechActivation>(message, listener, printerListener) {
    companion object { fun newInstance(message: Message, listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?) = TechnicianServiceConnection(message, listener, printerListener) }
}

/**
 * Uses the same result type and listeners as PaymentServiceConnection.
 */
class VoidPaymentServiceConnection(message: Message, listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?) : PlugPagServiceConnection<PlugPagTransactionResult>(message, listener, printerListener) {
    companion object { fun newInstance(message: Message, listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?) = VoidPaymentServiceConnection(message, listener, printerListener) }
}
