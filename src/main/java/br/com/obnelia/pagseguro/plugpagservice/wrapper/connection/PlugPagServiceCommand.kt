/*
 * Exposes each terminal operation as one method that packs its inputs into an Intent and passes it
 * to the base class's generic dispatch. Every method follows the same path. createServiceIntent
 * builds the Intent, and extension put calls or putExtra add the operation's data. Then
 * genericSynchronousService or genericSynchronousResultService receives the isAsync flag
 * unchanged, a PlugPagCommand operation code, that Intent and a factory that turns a message into
 * the connection object for that operation. Methods either return the result as their declared
 * type directly or cast it with as. Outside the Intent, the only state written here is the print
 * listener stored on PlugPagPrintActionReceiver by setPrintActionListener.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.connection

import android.content.Context
import android.content.Intent

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagAbortResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagActivationData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagAppIdentification
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagCardInfoResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagCommand
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagCustomPrinterLayout
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEffectuatePreAutoData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEventListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagInitializationResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagInstallment
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPagBankActivationResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPaymentData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPreAutoData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPreAutoKeyingData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPreAutoQueryData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPreAutoQueryResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrintActionResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrintResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrinterListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagReceiptSMSData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagStyleData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagSubAcquirerData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagSubAcquirerResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagTechActivation
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagTechPrintResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagTransactionResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagVoidData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.exception.PlugPagException
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.put
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.putCapabilityMode
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.putPreAutoCancelData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.putPreAutoEffectuateData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.putPrintAction
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagPrintActionListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.metric.WrapperMetric
import br.com.obnelia.pagseguro.plugpagservice.wrapper.receivers.PlugPagPrintActionReceiver
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.AbortServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.ActivationServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.CardDataServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.InstallmentCalculationServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.InstallmentCalculationWithTotalAmountServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.InvalidateAuthenticationServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.PagBankActivationServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.PaymentServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.PermissionServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.PlugPagPreAutoQueryServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.PrinterServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.QueryTransactionServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.SetPrintActionListenerServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.SimpleServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.SubAcquirerServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.TechnicianPrintServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.TechnicianServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.VoidPaymentServiceConnection

/**
 * Adds no state of its own: the constructor only forwards the context, the optional metric
 * callback and the app identification to PlugPagServiceCommandBase. Each method builds a fresh
 * Intent per call, so calls share nothing at this level except what the base class and
 * PlugPagPrintActionReceiver keep.
 */
class PlugPagServiceCommand(context: Context, metricListener: ((WrapperMetric) -> Unit)?, appIdentification: PlugPagAppIdentification) : PlugPagServiceCommandBase(context, metricListener, appIdentification) {

    @Throws(PlugPagException::class)
    fun checkPermissionPlugPagService(isAsync: Boolean = false): Boolean {
        // Of all the methods here, only this one passes a serviceClassName,
        // PlugPag.SERVICE_PERMISSION_CLASS_NAME; every other method calls createServiceIntent with
        // no argument.
        val serviceIntent: Intent = createServiceIntent(serviceClassName = PlugPag.SERVICE_PERMISSION_CLASS_NAME)
        // The generic result is cast to Boolean, so the permission connection must yield a Boolean
        // for this operation code; any other value fails the cast here, inside this method.
        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_CHECK_PERMISSION, serviceIntent, { message -> PermissionServiceConnection.newInstance(message) }) as Boolean
    }

    /**
     * Inicializa e ativa o pinpad
     *
     * @param activationData dados para ativacao do pinpad
     *
     * @return [PlugPagInitializationResult]
     *
     */
    @Throws(PlugPagException::class)
    fun initializeAndActivatePinpad(activationData: PlugPagActivationData, listener: PlugPagEventListener?, isAsync: Boolean = false): PlugPagInitializationResult {
        // The activation data travels in the Intent, but the listener does not. The factory lambda
        // captures the listener and hands it to ActivationServiceConnection, so events reach the
        // caller through the connection object rather than through the Intent.
        val serviceIntent: Intent = createServiceIntent().put(activationData)

        // ActivationServiceConnection also serves deactivate and initializeSubAcquirer; across the
        // three, only the operation code and the extras put into the Intent differ.
        val result = genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_ACTIVATE, serviceIntent, { message -> ActivationServiceConnection.newInstance(message, listener) })
        return result
    }

    @Throws(PlugPagException::class)
    fun invalidateAuthentication(isAsync: Boolean = false) {
        val serviceIntent: Intent = createServiceIntent()
        // Uses genericSynchronousService, the variant without a result, so nothing is returned and
        // PlugPagException, declared by @Throws, is the method's only failure path.
        genericSynchronousService(isAsync, PlugPagCommand.OPERATION_INVALIDATE_AUTHENTICATION, serviceIntent, { message -> InvalidateAuthenticationServiceConnection.newInstance(message) })

    }

    @Throws(PlugPagException::class)
    fun isAuthenticated(isAsync: Boolean = false): Boolean {
        val serviceIntent: Intent = createServiceIntent()
        // SimpleServiceConnection is the shared connection for operations answered by one plain
        // value. This method, isServiceBusy, hasCapability and the sub-acquirer queries cast that
        // value to Boolean.
        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_CHECK_AUTHENTICATION, serviceIntent, { message -> SimpleServiceConnection.newInstance(message) }) as Boolean
    }

    @Throws(PlugPagException::class)
    fun updateRemoteConfig(isAsync: Boolean = false): Int {
        val serviceIntent: Intent = createServiceIntent()
        // Same SimpleServiceConnection as the Boolean queries, but the value is cast to Int, so
        // the service must answer this operation code with an integer.
        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_UPDATE_REMOTE_CONFIGURATION, serviceIntent, { message -> SimpleServiceConnection.newInstance(message) }) as Int
    }

    @Throws(PlugPagException::class)
    fun isServiceBusy(isAsync: Boolean = false): Boolean {
        val serviceIntent: Intent = createServiceIntent()
        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_SERVICE_BUSY, serviceIntent, { message -> SimpleServiceConnection.newInstance(message) }) as Boolean
    }

    @Throws(PlugPagException::class)
    fun deactivate(activationData: PlugPagActivationData, listener: PlugPagEventListener?, isAsync: Boolean = false): PlugPagInitializationResult {
        // Puts the same PlugPagActivationData the same way as initializeAndActivatePinpad; only
        // OPERATION_DEACTIVATE tells the two requests apart.
        val serviceIntent: Intent = createServiceIntent().put(activationData)

        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_DEACTIVATE, serviceIntent, { message -> ActivationServiceConnection.newInstance(message, listener) })
    }

    /**
     * Calcula os valores a serem cobrados em cada opcao de parcelamento de uma venda.
     *
     * @param saleValue Valor total da venda.
     *
     * @return Array com os valores a serem cobrados em cada opcao de parcelamento.
     */
    @Throws(PlugPagException::class)
    fun calculateInstallments(saleValue: String, isAsync: Boolean = false): Array<String> {
        val serviceIntent: Intent = createServiceIntent()
        // The amount is forwarded as the caller's String, with no parsing or validation in this
        // method.
        serviceIntent.putExtra("PP_PAYMENT_AMOUNT", saleValue)
        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_CALCULATE_INSTALLMENTS, serviceIntent, { message -> InstallmentCalculationServiceConnection.newInstance(message) }) as Array<String>
    }

    /**
     * Calcula os valores a serem cobrados em cada opcao de parcelamento de uma venda. Considera o valor total da venda
     *
     * @param saleValue Valor total da venda.
     * @param installmentType Tipo do parcelamento.
     *
     * @return List de [PlugPagInstallment]
     */
    @Throws(PlugPagException::class)
    fun calculateInstallments(saleValue: String, installmentType: Int, isAsync: Boolean = false): List<PlugPagInstallment> {

        val serviceIntent: Intent = createServiceIntent()
        serviceIntent.putExtra("PP_PAYMENT_AMOUNT", saleValue)
        // Both overloads use the PP_PAYMENT_AMOUNT key. This one adds PP_PAYMENT_INSTALLMENT_TYPE
        // and switches to another operation code and connection, which yield PlugPagInstallment
        // items instead of plain strings.
        serviceIntent.putExtra("PP_PAYMENT_INSTALLMENT_TYPE", installmentType)

        // The cast checks only that the result is a List; the element type is erased at runtime,
        // so a wrong element type would surface only when an element is read as
        // PlugPagInstallment.
        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_CALCULATE_INSTALLMENTS_WITH_TOTAL_AMOUNT, serviceIntent, { message -> InstallmentCalculationWithTotalAmountServiceConnection.newInstance(message) }) as List<PlugPagInstallment>
    }

    @Throws(PlugPagException::class)
    fun doPayment(paymentData: PlugPagPaymentData, listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?, printerLayout: PlugPagCustomPrinterLayout?, isAsync: Boolean = false, runPaymentConnection: (PaymentServiceConnection) -> Unit): PlugPagTransactionResult {
        // A null printerLayout is replaced by a default-constructed PlugPagCustomPrinterLayout, so
        // the Intent always carries a layout. voidPayment, every pre-auto method that takes a
        // layout, and setStyleData apply the same fallback.
        val serviceIntent: Intent = createServiceIntent().put(paymentData).put(printerLayout ?: PlugPagCustomPrinterLayout())

        // The factory both builds the connection and reports it. runPaymentConnection receives the
        // PaymentServiceConnection before the factory returns it, so the caller holds a handle to
        // the connection of this very call. The callback runs once per invocation of the factory.
        val result = genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_PAYMENT, serviceIntent, { message ->
            val payment = PaymentServiceConnection.newInstance(message = message, listener = listener, printerListener = printerListener)
            runPaymentConnection(payment)
            payment
        })
        return result
    }

    @Throws(PlugPagException::class)
    fun voidPayment(voidData: PlugPagVoidData, listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?, printerLayout: PlugPagCustomPrinterLayout?, isAsync: Boolean = false): PlugPagTransactionResult {
        // The void is sent with OPERATION_REFUND; this class defines no separate void code, and
        // the connection reports through both the event and the printer listener.
        val serviceIntent: Intent = createServiceIntent().put(voidData).put(printerLayout ?: PlugPagCustomPrinterLayout())

        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_REFUND, serviceIntent, { message -> VoidPaymentServiceConnection.newInstance(message, listener, printerListener) })
    }

    @Throws(PlugPagException::class)
    fun getLastApprovedTransaction(isAsync: Boolean = false): PlugPagTransactionResult {
        val serviceIntent: Intent = createServiceIntent()
        // No input extras are added; the request is defined by the operation code alone, and the
        // typed result comes back without a cast.
        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_QUERY_LAST_APPROVED_TRANSACTION, serviceIntent, { message -> QueryTransactionServiceConnection.newInstance(message) })
    }

    @Throws(PlugPagException::class)
    fun getCardData(isAsync: Boolean = false): PlugPagCardInfoResult {
        val serviceIntent: Intent = createServiceIntent()
        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_GET_CARD_DATA, serviceIntent, { message -> CardDataServiceConnection.newInstance(message) })
    }

    @Throws(PlugPagException::class)
    fun abort(listener: PlugPagEventListener?, isAsync: Boolean = false): PlugPagAbortResult {
        val serviceIntent: Intent = createServiceIntent()
        // Abort adds no extras; the listener reaches only AbortServiceConnection, which produces
        // the PlugPagAbortResult.
        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_ABORT, serviceIntent, { message -> AbortServiceConnection.newInstance(message, listener) })
    }

    /**
     * Utilize este metodo para configurar um listener para acoes de impressao
     *
     * @param listener listener de eventos
     * @param printListener listener de impressao
     */
    @Throws(PlugPagException::class)
    fun setPrintActionListener(listener: PlugPagEventListener?, printListener: PlugPagPrintActionListener?, isAsync: Boolean = false): PlugPagPrintActionResult {
        // The listener is stored on PlugPagPrintActionReceiver first, where it is shared by every
        // instance of this class. The flag on the next line is read back from that field, so this
        // assignment must precede building the Intent.
        PlugPagPrintActionReceiver.printListener = printListener
        // The flag is 1 when a print listener was given and 0 when it is null. For example,
        // setPrintActionListener(l, null) clears the stored listener and sends 0.
        val serviceIntent: Intent = createServiceIntent().putPrintAction(if (PlugPagPrintActionReceiver.printListener != null) 1 else 0)
        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_SET_PRINT_LISTENER, serviceIntent, { message -> SetPrintActionListenerServiceConnection.newInstance(message, listener) })
    }

    /**
     * Reimprime o comprovante do cliente.
     */
    @Throws(PlugPagException::class)
    fun reprintCustomerReceipt(listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?, isAsync: Boolean = false): PlugPagPrintResult {
        val serviceIntent: Intent = createServiceIntent()

        // Customer and establishment reprints differ only in operation code; both use
        // PrinterServiceConnection with the event and printer listeners and return
        // PlugPagPrintResult.
        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_REPRINT_CUSTOMER_RECEIPT, serviceIntent, { message -> PrinterServiceConnection.newInstance(message, listener, printerListener) })
    }

    /**
     * Reimprime o comprovante do estabelecimento.
     */
    @Throws(PlugPagException::class)
    fun reprintStablishmentReceipt(listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?, isAsync: Boolean = false): PlugPagPrintResult {
        val serviceIntent: Intent = createServiceIntent()

        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_REPRINT_ESTABLISHMENT_RECEIPT, serviceIntent, { message -> PrinterServiceConnection.newInstance(message, listener, printerListener) })
    }

    @Throws(PlugPagException::class)
    fun hasCapability(capability: Int, isAsync: Boolean = false): Boolean {
        // The capability code goes into the Intent through the put extension overload that takes
        // an Int; the Boolean answer comes from SimpleServiceConnection.
        val serviceIntent: Intent = createServiceIntent().put(capability)
        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_HAS_CAPABILITY, serviceIntent, { message -> SimpleServiceConnection.newInstance(message) }) as Boolean
    }

    fun hasSoftwareCapability(operation: Int, mode: Int, isAsync: Boolean = false) : Boolean{
        // Unlike the other methods, this one declares no PlugPagException. It catches
        // PlugPagException and returns false, so a failed query reads the same as an absent
        // capability. Exceptions of other types, including a failed Boolean cast, still propagate
        // to the caller.
        try {
            // operation is put with the same Int overload hasCapability uses, and
            // putCapabilityMode adds the mode beside it in the same Intent.
            val serviceIntent: Intent = createServiceIntent().put(operation).putCapabilityMode(mode)
            return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_HAS_SOFTWARE_CAPABILITY, serviceIntent, { message -> SimpleServiceConnection.newInstance(message) }) as Boolean
        } catch (e: PlugPagException) {
            return false
        }
    }

    @Throws(PlugPagException::class)
    fun sendReceiptSMS(smsData: PlugPagReceiptSMSData, isAsync: Boolean = false): Boolean {
        val serviceIntent: Intent = createServiceIntent().put(smsData)
        // The SMS data is put into the Intent; a Boolean is cast from the simple connection's
        // value.
        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_SEND_SMS, serviceIntent, { message -> SimpleServiceConnection.newInstance(message) }) as Boolean
    }

    @Throws(PlugPagException::class)
    fun initPagBankActivation(listener: PlugPagEventListener?, isAsync: Boolean = false): PlugPagPagBankActivationResult {
        val serviceIntent: Intent = createServiceIntent()

        // PagBank activation adds no extras; only the listener, passed to
        // PagBankActivationServiceConnection, accompanies the operation code.
        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_INIT_PAGBANK_ACTIVATION, serviceIntent, { message -> PagBankActivationServiceConnection.newInstance(message, listener) })
    }

    @Throws(PlugPagException::class)
    fun doPreAutoCreate(plugPagPreAutoData: PlugPagPreAutoData, listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?, printerLayout: PlugPagCustomPrinterLayout?, isAsync: Boolean = false): PlugPagTransactionResult {
        // The layout is put before the pre-auto data, the reverse of doPayment's order. Both
        // doPreAutoCreate overloads share OPERATION_PRE_AUTO_CREATE and PaymentServiceConnection.
        val serviceIntent: Intent = createServiceIntent().put(printerLayout ?: PlugPagCustomPrinterLayout()).put(plugPagPreAutoData)

        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_PRE_AUTO_CREATE, serviceIntent, { message -> PaymentServiceConnection.newInstance(message, listener, printerListener) })
    }

    @Throws(PlugPagException::class)
    fun doPreAutoCreate(plugPagPreAutoKeyingData: PlugPagPreAutoKeyingData, listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?, printerLayout: PlugPagCustomPrinterLayout?, isAsync: Boolean = false): PlugPagTransactionResult {
        // In the keyed-in overload, PlugPagPreAutoKeyingData selects a different put overload,
        // while the operation code, connection and result type match the overload above.
        val serviceIntent: Intent = createServiceIntent().put(printerLayout ?: PlugPagCustomPrinterLayout()).put(plugPagPreAutoKeyingData)

        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_PRE_AUTO_CREATE, serviceIntent, { message -> PaymentServiceConnection.newInstance(message, listener, printerListener) })
    }

    @Throws(PlugPagException::class)
    fun getPreAutoData(plugPagPreAutoQueryData: PlugPagPreAutoQueryData?, listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?, isAsync: Boolean = false): PlugPagTransactionResult {
        // Unlike getKeyedInPreAutoData, the query data here is nullable and is handed to put as
        // given.
        val serviceIntent: Intent = createServiceIntent().put(plugPagPreAutoQueryData)

        // Returns one transaction through PaymentServiceConnection, the payment connection,
        // whereas getPreAutoList uses its own query connection and PlugPagPreAutoQueryResult.
        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_PRE_AUTO_GET_DATA, serviceIntent, { message -> PaymentServiceConnection.newInstance(message, listener, printerListener) })
    }

    @Throws(PlugPagException::class)
    fun getKeyedInPreAutoData(plugPagPreAutoQueryData: PlugPagPreAutoQueryData, listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?, isAsync: Boolean = false): PlugPagTransactionResult {
        val serviceIntent: Intent = createServiceIntent().put(plugPagPreAutoQueryData)

        // Puts the same query data type as getPreAutoData; only
        // OPERATION_KEYEDIN_PRE_AUTO_GET_DATA distinguishes the keyed-in lookup.
        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_KEYEDIN_PRE_AUTO_GET_DATA, serviceIntent, { message -> PaymentServiceConnection.newInstance(message, listener, printerListener) })
    }

    @Throws(PlugPagException::class)
    fun getPreAutoList(listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?, isAsync: Boolean = false): PlugPagPreAutoQueryResult {
        val serviceIntent: Intent = createServiceIntent()

        // No extras are added; the list request rests on the operation code, and both listeners go
        // to PlugPagPreAutoQueryServiceConnection.
        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_PRE_AUTO_GET_LIST, serviceIntent, { message -> PlugPagPreAutoQueryServiceConnection.newInstance(message, listener, printerListener) })
    }

    @Throws(PlugPagException::class)
    fun doPreAutoCancel(transactionId: String, transactionCode: String, listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?, printerLayout: PlugPagCustomPrinterLayout?, isAsync: Boolean = false): PlugPagTransactionResult {
        // Cancel names the pre-authorization by transactionId and transactionCode, both added
        // through putPreAutoCancelData; no PlugPagPreAutoData object is sent.
        val serviceIntent: Intent = createServiceIntent().put(printerLayout ?: PlugPagCustomPrinterLayout()).putPreAutoCancelData(transactionId, transactionCode)

        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_PRE_AUTO_CANCEL, serviceIntent, { message -> PaymentServiceConnection.newInstance(message, listener, printerListener) })
    }

    @Throws(PlugPagException::class)
    fun doEffectuatePreAuto(effectuatePreAutoData: PlugPagEffectuatePreAutoData, listener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?, printerLayout: PlugPagCustomPrinterLayout?, isAsync: Boolean = false): PlugPagTransactionResult {
        // The effectuate data goes through the dedicated putPreAutoEffectuateData extension rather
        // than the generic put, after the layout fallback is applied.
        val serviceIntent: Intent = createServiceIntent().put(printerLayout ?: PlugPagCustomPrinterLayout()).putPreAutoEffectuateData(effectuatePreAutoData)

        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_EFFECTUATE_PRE_AUTO, serviceIntent, { message -> PaymentServiceConnection.newInstance(message, listener, printerListener) })
    }

    @Throws(PlugPagException::class)
    fun setStyleData(styleData: PlugPagStyleData, printerLayout: PlugPagCustomPrinterLayout?, isAsync: Boolean = false) : Boolean {
        // Even though only styling is set, the layout fallback still runs, so a null printerLayout
        // still sends a default layout beside the style data.
        val serviceIntent: Intent = createServiceIntent().put(printerLayout ?: PlugPagCustomPrinterLayout()).put(styleData)

        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_SET_STYLE_DATA, serviceIntent, { message -> SimpleServiceConnection.newInstance(message) }) as Boolean
    }

    @Throws(PlugPagException::class)
    fun initTechActivation(eventListener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?, appIdentification: PlugPagAppIdentification, isAsync: Boolean = false) : PlugPagTechActivation {
        // This appIdentification parameter is put into the Intent; it is a separate value from the
        // one given to the constructor, which goes only to the base class.
        val serviceIntent: Intent = createServiceIntent().put(appIdentification)

        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_INIT_TECH_ACTIVATION, serviceIntent, { message -> TechnicianServiceConnection.newInstance(message, eventListener, printerListener) })
    }

    @Throws(PlugPagException::class)
    fun printLastTechActivationReceipt(eventListener: PlugPagEventListener?, printerListener: PlugPagPrinterListener?, ppTechActivation: PlugPagTechActivation, isAsync: Boolean = false) : PlugPagTechPrintResult {
        // Takes a PlugPagTechActivation, the type initTechActivation returns, and puts it back
        // into the Intent for the print request.
        val serviceIntent: Intent = createServiceIntent().put(ppTechActivation)

        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_PRINT_LAST_TECH_ACTIVATION, serviceIntent, { message -> TechnicianPrintServiceConnection.newInstance(message, eventListener, printerListener) })
    }

    @Throws(PlugPagException::class)
    fun initializeSubAcquirer(subData: PlugPagSubAcquirerData, listener: PlugPagEventListener?, isAsync: Boolean = false) : PlugPagInitializationResult  {
        val serviceIntent: Intent = createServiceIntent().put(subData)

        // Sub-acquirer activation reuses ActivationServiceConnection and returns the same
        // PlugPagInitializationResult as pinpad activation.
        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_ACTIVATE_SUB_ACQUIRER, serviceIntent, { message -> ActivationServiceConnection.newInstance(message, listener) })
    }

    @Throws(PlugPagException::class)
    fun invalidateSubAcquirer(isAsync: Boolean = false) : Boolean {
        val serviceIntent: Intent = createServiceIntent()

        // The factory is given as a method reference to the companion's newInstance, equivalent to
        // the lambda form the other simple queries use.
        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_INVALIDATE_SUB_ACQUIRER, serviceIntent,
            SimpleServiceConnection.Companion::newInstance) as Boolean
    }

    @Throws(PlugPagException::class)
    fun hasSubAcquirer(isAsync: Boolean = false) : Boolean {
        val serviceIntent = createServiceIntent()

        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_HAS_SUB_ACQUIRER, serviceIntent,
            SimpleServiceConnection.Companion::newInstance) as Boolean
    }

    @Throws(PlugPagException::class)
    fun getSubAcquirerData(isAsync: Boolean = false) : PlugPagSubAcquirerResult? {
        val serviceIntent = createServiceIntent()

        // The cast is to a nullable type, so a null result is returned as null instead of failing
        // the cast.
        return genericSynchronousResultService(isAsync, PlugPagCommand.OPERATION_GET_SUB_ACQUIRER_DATA, serviceIntent,
            SubAcquirerServiceConnection.Companion::newInstance) as PlugPagSubAcquirerResult?
    }
}
