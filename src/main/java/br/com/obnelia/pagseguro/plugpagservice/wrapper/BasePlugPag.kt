/*
 * Declares PlugPag's whole public API as abstract members and builds, once per instance, the
 * shared pieces a subclass uses to carry it out. The constructor reads the calling app's package
 * name and version into appIdentification. It passes that, with the context and metric listener,
 * to one PlugPagServiceCommand, and gives that same command to every Wrapper helper, so all of
 * them send through it. Each async method takes the same request data as a blocking counterpart,
 * plus a listener. The listener, layout and connection fields start null.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

import android.content.Context
import br.com.obnelia.pagseguro.lib.model.DeviceInformation
import br.com.obnelia.pagseguro.plugpagservice.wrapper.asyncplugpag.PlugPagAsyncMethods
import br.com.obnelia.pagseguro.plugpagservice.wrapper.asyncplugpag.PlugPagObservables
import br.com.obnelia.pagseguro.plugpagservice.wrapper.connection.PlugPagServiceCommand
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagBeepData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagLedData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagNFCAuth
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagNFCAuthDirectly
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagSimpleNFCData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagCmdExchangeResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagNFCInfosResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagNFCInfosResultDirectly
import br.com.obnelia.pagseguro.plugpagservice.wrapper.deeplink.enums.DeepLink
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagAPDUCmdExchangeListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagAbortListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagActivationListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagInstallmentsListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagIsActivatedListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagLastTransactionListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagNFCListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagPaymentListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagPrintActionListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagSetStylesListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.metric.WrapperMetric
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.PaymentServiceConnection

/**
 * The state PlugPag shares between its calls (listeners, printer layout, last payment connection),
 * the service command and helpers that carry them out, and PlugPag's API.
 */
abstract class BasePlugPag(context: Context, metricListener: ((WrapperMetric) -> Unit)?) {

    // fields, not properties: PlugPag's API has setEventListener/setPrinterListener of its own
    @JvmField protected var eventListener: PlugPagEventListener? = null
    @JvmField protected var printerListener: PlugPagPrinterListener? = null
    /**
     * A null layout leaves the service's own print-confirmation screen in place.
     */
    protected var printerLayout: PlugPagCustomPrinterLayout? = null
    /**
     * Mutable and nullable, unlike the helpers below, which are fixed for the object's life.
     */
    protected var paymentConnection: PaymentServiceConnection? = null

    /**
     * Read from the package manager at construction; a null versionName is replaced, so the
     * identification never holds null.
     */
    protected val appIdentification: PlugPagAppIdentification =
        context.packageManager.getPackageInfo(context.packageName, 0)
            .let { PlugPagAppIdentification(it.packageName, it.versionName ?: "") }
    /**
     * Kotlin runs property initializers in declaration order, so this must come after
     * appIdentification and before the helpers that take it.
     */
    protected val servicePagCommand = PlugPagServiceCommand(context, metricListener, appIdentification)
    /**
     * PlugPagObservables wraps each call in a Single on the RxJava io scheduler; this one instance
     * serves every async method of the object.
     */
    protected val asyncMethods = PlugPagAsyncMethods.create(PlugPagObservables())
    /**
     * Refers to the DeviceInformation object itself; no instance is made here.
     */
    protected val currentDevice = DeviceInformation
    /**
     * All six helpers share servicePagCommand, so every one of their calls binds, sends and
     * unbinds through the same command and reports to the same metric listener.
     */
    protected val wrapperOnBoarding = WrapperOnBoarding(servicePagCommand)
    protected val wrapperSystem = WrapperSystem(servicePagCommand)
    protected val wrapperPrinter = WrapperPrinter(servicePagCommand)
    protected val wrapperUserProfile = WrapperUserProfile(servicePagCommand)
    protected val wrapperNFC = WrapperNFC(servicePagCommand)
    protected val wrapperDeepLink = WrapperDeepLink(servicePagCommand)

    /**
     * No backing value here; each subclass supplies the terminal's serial number and model.
     */
    abstract val serialNumber: String
    abstract val model: String
    abstract fun setEventListener(listener: PlugPagEventListener)
    abstract fun setPrinterListener(listener: PlugPagPrinterListener)
    abstract fun setPlugPagCustomPrinterLayout(plugPagCustomPrinterLayout: PlugPagCustomPrinterLayout)
    abstract fun checkPermissionPlugPagService(): Boolean
    /**
     * Activation and deactivate both answer PlugPagInitializationResult: an Int result with an
     * errorCode and errorMessage that may be null.
     */
    abstract fun initializeAndActivatePinpad(activationData: PlugPagActivationData): PlugPagInitializationResult
    abstract fun invalidateAuthentication()
    abstract fun isAuthenticated(): Boolean
    abstract fun updateRemoteConfig(): Int
    abstract fun isServiceBusy(): Boolean
    abstract fun deactivate(activationData: PlugPagActivationData): PlugPagInitializationResult
    /**
     * The one-argument form gives installments as strings and is the only one with an async
     * counterpart here.
     */
    abstract fun calculateInstallments(saleValue: String): Array<String>
    /**
     * installmentType is one of PlugPag.INSTALLMENT_TYPE_*, as in PlugPagPaymentData. Each
     * PlugPagInstallment holds a quantity, a per-installment amount and a total in cents, e.g.
     * quantity 3, amount 1000, total 3000.
     */
    abstract fun calculateInstallments(saleValue: String, installmentType: Int): List<PlugPagInstallment>
    /**
     * PlugPagPaymentData.amount is in cents, so 1050 stands for 10.50.
     */
    abstract fun doPayment(paymentData: PlugPagPaymentData): PlugPagTransactionResult
    /**
     * Voiding needs the transactionCode and transactionId pair that a PlugPagTransactionResult
     * from a payment or getLastApprovedTransaction carries. Those are nullable there and non-null
     * in PlugPagVoidData, so a caller has to check them before building the void data.
     */
    abstract fun voidPayment(voidData: PlugPagVoidData): PlugPagTransactionResult
    abstract fun getLastApprovedTransaction(): PlugPagTransactionResult
    abstract fun getCardData(): PlugPagCardInfoResult
    /**
     * The abort answer carries only an Int result code.
     */
    abstract fun abort(): PlugPagAbortResult
    abstract fun setPrintActionListener(printListener: PlugPagPrintActionListener?): PlugPagPrintActionResult
    abstract fun doPrintAction(action: Int, phoneNumber: String?)
    /**
     * Both reprints answer PlugPagPrintResult, whose message property is errorMessage under
     * another name.
     */
    abstract fun reprintCustomerReceipt(): PlugPagPrintResult
    abstract fun reprintStablishmentReceipt(): PlugPagPrintResult
    abstract fun hasCapability(capability: Int): Boolean
    abstract fun hasSoftwareCapability(operation: Int): Boolean
    abstract fun hasSoftwareCapability(operation: Int, mode: Int): Boolean
    /**
     * PlugPagReceiptSMSData carries the phone number together with the same code and id pair a
     * transaction result returns.
     */
    abstract fun sendReceiptSMS(smsData: PlugPagReceiptSMSData): Boolean
    abstract fun initPagBankActivation(): PlugPagPagBankActivationResult
    /**
     * Two overloads: one with an optional userReference, and one taking the card's PAN, security
     * code and expiration date typed in as PlugPagPreAutoKeyingData.
     */
    abstract fun doPreAutoCreate(plugPagPreAutoData: PlugPagPreAutoData): PlugPagTransactionResult
    abstract fun doPreAutoCreate(plugPagPreAutoKeyingData: PlugPagPreAutoKeyingData): PlugPagTransactionResult
    /**
     * Here the query data itself may be null, unlike in getKeyedInPreAutoData; both of its fields
     * are nullable too.
     */
    abstract fun getPreAutoData(plugPagPreAutoQueryData: PlugPagPreAutoQueryData?): PlugPagTransactionResult
    abstract fun getPreAutoList(): PlugPagPreAutoQueryResult
    abstract fun getKeyedInPreAutoData(plugPagPreAutoQueryData: PlugPagPreAutoQueryData): PlugPagTransactionResult
    /**
     * Takes transactionId before transactionCode, the reverse of PlugPagPreAutoQueryData's order;
     * both are Strings, so swapping them still compiles.
     */
    abstract fun doPreAutoCancel(transactionId: String, transactionCode: String): PlugPagTransactionResult
    /**
     * PlugPagEffectuatePreAutoData adds the amount to the pre-authorization's id and code.
     */
    abstract fun doEffectuatePreAuto(effectuatePreAutoData: PlugPagEffectuatePreAutoData): PlugPagTransactionResult
    abstract fun setStyleData(styleData: PlugPagStyleData): Boolean
    abstract fun startOnBoarding()
    abstract fun reboot()
    abstract fun printFromFile(printerData: PlugPagPrinterData): PlugPagPrintResult
    abstract fun getUserData(): PlugPagUserDataResult
    /**
     * setLed and beep answer the service's raw Int, the same type WrapperNFC's matching methods
     * cast the answer to.
     */
    abstract fun setLed(ledData: PlugPagLedData): Int
    abstract fun beep(beepData: PlugPagBeepData): Int
    /**
     * Writing uses PlugPagNearFieldCardData.value at 16 bytes per block in startSlot..endSlot, so
     * slots 4..5 take 32 bytes; a read leaves value at its null default.
     */
    abstract fun writeToNFCCard(cardData: PlugPagNearFieldCardData): PlugPagNFCResult
    abstract fun abortNFC(): PlugPagNFCResult
    /**
     * Per their data classes, the direct calls go in this order: detect the card, authenticate a
     * sector with justAuthNfcDirectly, then read or write one block described by
     * PlugPagSimpleNFCData.
     */
    abstract fun detectNfcCardDirectly(cardType: Int, timeout: Int): PlugPagNFCInfosResultDirectly
    abstract fun detectNfcRemoveDirectly(detectRemove: PlugPagNFCDetectRemoveCard): Int
    abstract fun justAuthNfcDirectly(plugPagNFCAuthDirectly: PlugPagNFCAuthDirectly): Int
    /**
     * dataLength travels beside the command bytes. The answer's cmd holds the card's response, and
     * its result defaults to NFC_RET_ERROR.
     */
    abstract fun apduCommand(command: ByteArray, dataLength: Int): PlugPagCmdExchangeResult
    abstract fun getNFCInfos(cardType: Int): PlugPagNFCInfosResult
    abstract fun readFromNFCCard(cardData: PlugPagNearFieldCardData): PlugPagNFCResult
    abstract fun writeToNFCCardDirectly(cardData: PlugPagSimpleNFCData): Int
    abstract fun readNFCCardDirectly(cardData: PlugPagSimpleNFCData): PlugPagNFCResult
    /**
     * PlugPagNFCAuth carries a cardType, unlike PlugPagNFCAuthDirectly, because this form detects
     * the card before authenticating.
     */
    abstract fun authNFCCardDirectly(authData: PlugPagNFCAuth, timeout: Int): Int
    abstract fun stopNFCCardDirectly(): Int
    abstract fun startNFCCardDirectly(): Int
    abstract fun incrementNfcValue(blockNumber: Byte, blockValue: ByteArray): Int
    abstract fun decrementNfcValue(blockNumber: Byte, blockValue: ByteArray): Int
    abstract fun restoreAndTransferNfcValue(srcBlockNumber: Byte, destBlockNumber: Byte)
    /**
     * PlugPagSubAcquirerResult has the same name and document fields as the PlugPagSubAcquirerData
     * given here.
     */
    abstract fun initializeSubAcquirer(data: PlugPagSubAcquirerData): PlugPagInitializationResult
    abstract fun invalidateSubAcquirer(): Boolean
    abstract fun hasSubAcquirer(): Boolean
    abstract fun getSubAcquirerData(): PlugPagSubAcquirerResult
    /**
     * A DeepLink enum constant picks the entry; removing it needs no uri.
     */
    abstract fun setDeeplink(deeplink: DeepLink, uri: String)
    abstract fun removeDeeplink(deeplink: DeepLink)

    /**
     * Async methods return nothing: the outcome reaches the listener, and the request data matches
     * the blocking counterpart's.
     */
    abstract fun doAsyncPayment(paymentData: PlugPagPaymentData, listener: PlugPagPaymentListener)
    abstract fun doAsyncInitializeAndActivatePinpad(activationData: PlugPagActivationData, listener: PlugPagActivationListener)
    abstract fun asyncDeactivate(activationData: PlugPagActivationData, listener: PlugPagActivationListener)
    abstract fun asyncIsAuthenticated(isActivatedListener: PlugPagIsActivatedListener)
    abstract fun asyncSetStyles(styleData: PlugPagStyleData, isSetStylesListener: PlugPagSetStylesListener)
    abstract fun doAsyncVoidPayment(voidData: PlugPagVoidData, listener: PlugPagPaymentListener)
    abstract fun asyncAbort(listener: PlugPagAbortListener)
    abstract fun asyncGetLastApprovedTransaction(listener: PlugPagLastTransactionListener)
    abstract fun asyncCalculateInstallments(saleValue: String, listener: PlugPagInstallmentsListener)
    abstract fun asyncReprintCustomerReceipt(listener: PlugPagPrinterListener)
    abstract fun asyncReprintEstablishmentReceipt(listener: PlugPagPrinterListener)
    abstract fun asyncReadNFC(cardData: PlugPagNearFieldCardData, listener: PlugPagNFCListener)
    abstract fun asyncAbortNFC(listener: PlugPagAbortListener)
    abstract fun asyncWriteNFC(cardData: PlugPagNearFieldCardData, listener: PlugPagNFCListener)
    abstract fun doAsyncApduCommand(command: ByteArray, dataLength: Int, listener: PlugPagAPDUCmdExchangeListener)
    abstract fun disposeSubscriber()
}
