/*
 * Runs caller-supplied PlugPag operations through observables from PlugPagObservables and routes
 * each outcome to a listener callback. Every async method follows the same path: it wraps the
 * lambda with createSimpleObservable, subscribes, logs the emitted value, then chooses a success
 * or error callback, in most cases by comparing the value's result code. When the observable
 * signals a throwable instead, the method builds an error-shaped result object, and the extension
 * helpers fill in its message and code. All methods write their Disposable into one shared
 * subscription field, so disposeSubscriber only reaches the operation started most recently.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.asyncplugpag

import br.com.obnelia.pagseguro.plugpagservice.wrapper.Logger
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagAbortResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagInitializationResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagInstallment
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagNFCResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrintResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrinterListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagTransactionResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagCmdExchangeResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.applyErrorOrUnknown
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.getErrorCodeOrUnknown
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.getMessageOrUnknown
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagAPDUCmdExchangeListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagAbortListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagActivationListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagInstallmentsListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagIsActivatedListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagLastTransactionListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagNFCListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagPaymentListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagSetStylesListener

import io.reactivex.disposables.Disposable

/**
 * Implements PlugPagAsyncContract with the observable factory as its only dependency, and adds no
 * logic beyond mapping each emission or throwable to listener calls.
 */
class PlugPagAsyncMethods(private val plugPagObservables: PlugPagObservables) : PlugPagAsyncContract {

    /**
     * Each async method overwrites this reference with its new subscription, so any earlier one
     * stays subscribed but can no longer be disposed through this class.
     */
    private var subscription: Disposable? = null

    companion object {
        /**
         * Passed as lastStepPrinted when a reprint fails with a throwable, so the listener sees
         * zero steps printed.
         */
        private const val NO_STEPS_PRINTED = 0
        /**
         * Fallback errorMessage for activation and deactivation failures whose throwable has a
         * null message.
         */
        private const val GENERIC_ACTIVATION_ERROR_MESSAGE = "Erro ao ativar"

        /**
         * Equivalent to calling the constructor directly with the same observables.
         */
        fun create(observables: PlugPagObservables): PlugPagAsyncMethods =
            PlugPagAsyncMethods(
                observables
            )
    }

    /**
     * Success requires a non-null result equal to RET_OK. For example, RET_OK calls onSuccess, any
     * other code calls onError with the same object, and a null result also calls onError with the
     * unchanged object.
     */
    override fun doAsyncPayment(
        listener: PlugPagPaymentListener,
        operation: () -> PlugPagTransactionResult
    ) {
        subscription = plugPagObservables.createSimpleObservable(operation)
            .subscribe({
                Logger.info("doAsyncPayment = $it")
                // The elvis branch covers only a null result; the listener receives the emitted
                // object as is.
                it.result?.let { result ->
                    if (result == PlugPag.RET_OK) {
                        listener.onSuccess(it)
                    } else {
                        listener.onError(it)
                    }
                } ?: listener.onError(it)
            }, {
                Logger.error("doAsyncPayment = Error", it)
                // Unlike doAsyncVoidPayment, the message is taken straight from the throwable and
                // may be null.
                listener.onError(
                    PlugPagTransactionResult(
                        message = it.message,
                        errorCode = it.getErrorCodeOrUnknown()
                    )
                )
            })
    }

    /**
     * The emitted Boolean is forwarded unchanged, so false reaches onSetStylesFinished and is not
     * treated as an error; only a throwable calls onError.
     */
    override fun asyncSetStyle(
        listener: PlugPagSetStylesListener,
        operation: () -> Boolean
    ) {
        subscription = plugPagObservables.createSimpleObservable(operation)
            .subscribe({
                Logger.info("asyncSetStyle = $it")
                listener.onSetStylesFinished(it)
            }, {
                Logger.error("asyncSetStyle = Error", it)
                listener.onError(it.getMessageOrUnknown())
            })
    }

    /**
     * Any result other than RET_OK, including error codes returned without a throwable, goes to
     * onError with the original result object.
     */
    override fun doAsyncInitializeAndActivatePinpad(
        listener: PlugPagActivationListener,
        operation: () -> PlugPagInitializationResult
    ) {
        subscription = plugPagObservables.createSimpleObservable(operation)
            .subscribe({
                Logger.info("doAsyncInitializeAndActivatePinpad = $it")
                if (it.result == PlugPag.RET_OK) {
                    listener.onSuccess(it)
                } else {
                    listener.onError(it)
                }
            }, {
                Logger.error("doAsyncInitializeAndActivatePinpad = Error", it)
                // A throwable becomes a result with UNKNOWN_ERROR_CODE as its result, the code
                // from getErrorCodeOrUnknown, and the throwable's message or the generic
                // activation message when that message is null.
                listener.onError(
                    PlugPagInitializationResult(
                        result = PlugPag.UNKNOWN_ERROR_CODE,
                        errorCode = it.getErrorCodeOrUnknown(),
                        errorMessage = it.message ?: GENERIC_ACTIVATION_ERROR_MESSAGE
                    )
                )
            })
    }

    /**
     * The Boolean is forwarded unchanged to onIsActivated; only a throwable reaches onError, with
     * a message that getMessageOrUnknown supplies.
     */
    override fun asyncIsAuthenticated(
        isActivatedListener: PlugPagIsActivatedListener,
        operation: () -> Boolean
    ) {
        // The operation is wrapped in a lambda that only invokes it, so the observable runs the
        // same call as passing operation directly.
        subscription = plugPagObservables.createSimpleObservable({ operation.invoke() })
            .subscribe({
                Logger.info("asyncIsAuthenticated = $it")
                isActivatedListener.onIsActivated(it)
            }, {
                Logger.error("asyncIsAuthenticated = Error", it)
                isActivatedListener.onError(it.getMessageOrUnknown())
            })
    }

    /**
     * Uses the same RET_OK test and throwable mapping as activation, including the activation
     * fallback message.
     */
    override fun asyncDeactivate(
        listener: PlugPagActivationListener,
        operation: () -> PlugPagInitializationResult
    ) {
        subscription = plugPagObservables.createSimpleObservable(operation)
            .subscribe({
                Logger.info("asyncDeactivate = $it")
                if (it.result == PlugPag.RET_OK) {
                    listener.onSuccess(it)
                } else {
                    listener.onError(it)
                }
            }, {
                Logger.error("asyncDeactivate = Error", it)
                listener.onError(
                    PlugPagInitializationResult(
                        result = PlugPag.UNKNOWN_ERROR_CODE,
                        errorCode = it.getErrorCodeOrUnknown(),
                        errorMessage = it.message ?: GENERIC_ACTIVATION_ERROR_MESSAGE
                    )
                )
            })
    }

    /**
     * Same routing as doAsyncPayment, but the throwable path runs the message through
     * getMessageOrUnknown instead of using it raw.
     */
    override fun doAsyncVoidPayment(
        listener: PlugPagPaymentListener,
        operation: () -> PlugPagTransactionResult
    ) {
        subscription = plugPagObservables.createSimpleObservable(operation)
            .subscribe({
                Logger.info("doAsyncVoidPayment = $it")
                it.result?.let { result ->
                    if (result == PlugPag.RET_OK) {
                        listener.onSuccess(it)
                    } else {
                        listener.onError(it)
                    }
                } ?: listener.onError(it)
            }, {
                Logger.error("doAsyncVoidPayment = Error", it)
                listener.onError(
                    PlugPagTransactionResult(
                        message = it.getMessageOrUnknown(),
                        errorCode = it.getErrorCodeOrUnknown()
                    )
                )
            })
    }

    /**
     * Result codes never reach onError here: RET_OK reports onAbortRequested(true), and any other
     * code reports onAbortRequested(false). Only a throwable calls onError.
     */
    override fun asyncAbort(
        listener: PlugPagAbortListener,
        operation: () -> PlugPagAbortResult
    ) {
        subscription = plugPagObservables.createSimpleObservable(operation)
            .subscribe({
                Logger.info("asyncAbort = $it")
                listener.onAbortRequested(it.result == PlugPag.RET_OK)
            }, {
                Logger.error("asyncAbort = Error", it)
                listener.onError(it.getMessageOrUnknown())
            })
    }

    /**
     * Every emitted transaction goes to onRequestedLastTransaction whatever its result code; only
     * a throwable is turned into a PlugPagTransactionResult error.
     */
    override fun asyncGetLastApprovedTransaction(
        listener: PlugPagLastTransactionListener,
        operation: () -> PlugPagTransactionResult
    ) {
        subscription = plugPagObservables.createSimpleObservable(operation)
            .subscribe({
                Logger.info("asyncGetLastApprovedTransaction = $it")
                listener.onRequestedLastTransaction(it)
            }, {
                Logger.error("asyncGetLastApprovedTransaction = Error", it)
                listener.onError(
                    PlugPagTransactionResult(
                        message = it.getMessageOrUnknown(),
                        errorCode = it.getErrorCodeOrUnknown()
                    )
                )
            })
    }

    /**
     * A null or empty array counts as failure and yields a fixed message. For example, an emitted
     * array of size 0 calls onError, while an array of size 3 is passed whole to
     * onCalculateInstallments.
     */
    override fun asyncCalculateInstallments(
        listener: PlugPagInstallmentsListener,
        operation: () -> Array<String>
    ) {
        subscription = plugPagObservables.createSimpleObservable(operation)
            .subscribe({
                Logger.info("asyncCalculateInstallments = $it")
                // The null check guards against a null array arriving from the operation despite
                // the non-null declared type.
                if (it != null && it.isNotEmpty()) {
                    listener.onCalculateInstallments(it)
                } else {
                    listener.onError("N\u00e3o foi poss\u00edvel calcular as parcelas")
                }
            }, {
                Logger.error("asyncCalculateInstallments = Error", it)
                listener.onError(it.getMessageOrUnknown())
            })
    }

    /**
     * Applies the same null-or-empty rule as asyncCalculateInstallments, but delivers the
     * PlugPagInstallment array through onCalculateInstallmentsWithTotalAmount.
     */
    override fun asyncCalculateInstallmentsWithTotalAmount(
        listener: PlugPagInstallmentsListener,
        operation: () -> Array<PlugPagInstallment>
    ) {
        subscription = plugPagObservables.createSimpleObservable(operation)
            .subscribe({
                Logger.info("asyncCalculateInstallmentsWithTotalAmount = $it")
                if (it != null && it.isNotEmpty()) {
                    listener.onCalculateInstallmentsWithTotalAmount(it)
                } else {
                    listener.onError("Não foi possível calcular as parcelas")
                }
            }, {
                Logger.error("asyncCalculateInstallmentsWithTotalAmount = Error", it)
                listener.onError(it.getMessageOrUnknown())
            })
    }

    /**
     * Success only when result equals RET_OK; other codes pass the original print result to
     * onError.
     */
    override fun asyncReprintCustomerReceipt(
        listener: PlugPagPrinterListener,
        operation: () -> PlugPagPrintResult
    ) {
        subscription = plugPagObservables.createSimpleObservable(operation)
            .subscribe({
                Logger.info("asyncReprintCustomerReceipt = $it")
                if (it.result == PlugPag.RET_OK) {
                    listener.onSuccess(it)
                } else {
                    listener.onError(it)
                }
            }, {
                Logger.error("asyncReprintCustomerReceipt = Error", it)
                // A throwable becomes a print result with UNKNOWN_ERROR_CODE and NO_STEPS_PRINTED,
                // because no step count is available from an exception.
                listener.onError(
                    PlugPagPrintResult(
                        result = PlugPag.UNKNOWN_ERROR_CODE,
                        errorMessage = it.getMessageOrUnknown(),
                        errorCode = it.getErrorCodeOrUnknown(),
                        lastStepPrinted = NO_STEPS_PRINTED
                    )
                )
            })
    }

    /**
     * Same routing as asyncReprintCustomerReceipt, applied to the establishment receipt operation.
     */
    override fun asyncReprintEstablishmentReceipt(
        listener: PlugPagPrinterListener,
        operation: () -> PlugPagPrintResult
    ) {
        subscription = plugPagObservables.createSimpleObservable(operation)
            .subscribe({
                Logger.info("asyncReprintEstablishmentReceipt = $it")
                if (it.result == PlugPag.RET_OK) {
                    listener.onSuccess(it)
                } else {
                    listener.onError(it)
                }
            }, {
                Logger.error("asyncReprintEstablishmentReceipt = Error", it)
                listener.onError(
                    PlugPagPrintResult(
                        result = PlugPag.UNKNOWN_ERROR_CODE,
                        errorMessage = it.getMessageOrUnknown(),
                        errorCode = it.getErrorCodeOrUnknown(),
                        lastStepPrinted = NO_STEPS_PRINTED
                    )
                )
            })
    }

    /**
     * The NFC methods compare against NFC_RET_OK rather than RET_OK, and non-OK results go through
     * applyErrorOrUnknown before onError receives them.
     */
    override fun asyncWriteNFC(
        listener: PlugPagNFCListener,
        operation: () -> PlugPagNFCResult
    ) {
        subscription = plugPagObservables.createSimpleObservable(operation)
            .subscribe({
                Logger.info("asyncWriteNFC = $it")
                if (it.result == PlugPag.NFC_RET_OK) {
                    listener.onSuccess(it)
                } else {
                    listener.onError(it.applyErrorOrUnknown())
                }
            }, {
                Logger.error("asyncWriteNFC = Error", it)
                listener.onError(
                    PlugPagNFCResult(
                        message = it.getMessageOrUnknown(),
                        errorCode = it.getErrorCodeOrUnknown()
                    )
                )
            })
    }

    /**
     * Same routing as asyncWriteNFC: NFC_RET_OK is success, other codes go through
     * applyErrorOrUnknown before onError, and a throwable becomes a new PlugPagNFCResult.
     */
    override fun asyncReadNFC(
        listener: PlugPagNFCListener,
        operation: () -> PlugPagNFCResult
    ) {
        subscription = plugPagObservables.createSimpleObservable(operation)
            .subscribe({
                Logger.info("asyncReadNFC = $it")
                if (it.result == PlugPag.NFC_RET_OK) {
                    listener.onSuccess(it)
                } else {
                    listener.onError(it.applyErrorOrUnknown())
                }
            }, {
                Logger.error("asyncReadNFC = Error", it)
                listener.onError(
                    PlugPagNFCResult(
                        message = it.getMessageOrUnknown(),
                        errorCode = it.getErrorCodeOrUnknown()
                    )
                )
            })
    }

    /**
     * Any emitted NFC result, whatever its code, reports onAbortRequested(true); only a throwable
     * reaches onError.
     */
    override fun asyncAbortNFC(
        listener: PlugPagAbortListener,
        operation: () -> PlugPagNFCResult
    ) {
        subscription = plugPagObservables.createSimpleObservable(operation)
            .subscribe({
                Logger.info("asyncAbortNFC = $it")
                listener.onAbortRequested(true)
            }, {
                Logger.error("asyncAbortNFC = Error", it)
                listener.onError(it.getMessageOrUnknown())
            })
    }

    /**
     * Disposes only the subscription stored last; the safe call makes this a no-op when no
     * operation has been started.
     */
    override fun disposeSubscriber() {
        subscription?.dispose()
    }

    /**
     * No result code is checked here: every emitted value goes to onSuccess after
     * applyErrorOrUnknown, and onError is reached only through a throwable, which is mapped to a
     * PlugPagCmdExchangeResult holding the code and message.
     */
    override fun asyncApduCommand(
        listener: PlugPagAPDUCmdExchangeListener,
        operation: () -> PlugPagCmdExchangeResult
    ) {
        subscription = plugPagObservables.createSimpleObservable(operation)
            .subscribe({
                Logger.info("asyncApduCommand = $it")
                listener.onSuccess(it.applyErrorOrUnknown())
            }, {
                Logger.error("asyncApduCommand = Error", it)
                listener.onError(
                    PlugPagCmdExchangeResult(
                        errorCode = it.getErrorCodeOrUnknown(),
                        errorMessage = it.getMessageOrUnknown()
                    )
                )
            })
    }
}
