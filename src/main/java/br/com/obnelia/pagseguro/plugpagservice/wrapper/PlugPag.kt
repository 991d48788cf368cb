/*
 * Exposes the blocking terminal API as one open class built on AsyncPlugPag. Apart from the
 * setters, the two device properties and doPrintAction, each call forwards either to
 * servicePagCommand or to one of the local wrapper objects. servicePagCommand handles payments,
 * activation, pre-authorizations, receipts and sub-acquirers, while the wrappers cover NFC,
 * printing, reboot, user data, onboarding and deep links. The setters store an event listener, a
 * printer listener and a custom printer layout on the instance, and later calls pass whichever
 * values are stored when they run, so these must be set before the operation that should see them.
 * doPayment records the payment connection it opens, and doPrintAction reuses it.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

import android.content.ComponentName
import android.content.Context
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
import br.com.obnelia.pagseguro.plugpagservice.wrapper.exception.PlugPagException
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.buildMessage
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.createIntent
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.put
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.putPrintAction
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.tryOrThrowsPlugPagException
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagPrintActionListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.metric.WrapperMetric
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.PaymentServiceConnection

open class PlugPag @JvmOverloads constructor(context: Context, metricListener: ((WrapperMetric) -> Unit)? = null) : AsyncPlugPag(context, metricListener) {

    companion object {

        /**
         * RET_OK is zero and every general error code in this companion is negative, while
         * NFC_RET_OK is 1 and NFC_RET_ERROR is -1, so an Int result must be checked against the
         * family of the method that returned it.
         */
        const val RET_OK = 0
        const val BUFFER_SIZE_ERROR = -1001
        const val NULL_APPLICATION_PARAMETER = -1002
        const val POS_NOT_READY = -1003
        const val TRANSACTION_DENIED = -1004
        const val NULL_AMOUNT = -1006
        const val NULL_TOTAL_AMOUNT = -1007
        const val NULL_USER_REFERENCE = -1008
        const val NULL_TRANSACTION_RESULT = -1009
        const val INVALID_AMOUNT_FORMAT = -1012
        const val COMMUNICATION_ERROR = -1019
        const val SHARE_MODE_NOT_ALLOWED = -1020
        const val NO_TRANSACTION_DATA = -1018
        const val OPERATION_ABORTED = -1028
        const val DRIVER_FUNCTION_ERROR = -1011
        const val DRIVER_NOT_FOUND = -1010
        const val INSTALLMENT_ERROR = -1039
        const val HOST_ERROR = -1041
        /**
         * UNKNOWN_ERROR_CODE and UNKNOWN_ERROR_MESSAGE form a pair for results that match none of
         * the codes listed here.
         */
        const val UNKNOWN_ERROR_CODE = -9999
        const val UNKNOWN_ERROR_MESSAGE = "Erro desconhecido"
        // Códigos de resultados NFC
        const val NFC_RET_OK = 1
        const val NFC_RET_ERROR = -1
        // Status dos Tipos de Pagamentos
        const val TYPE_CREDITO = 1     //Cartões de crédito
        const val TYPE_DEBITO = 2      //Cartões de débito
        const val TYPE_VOUCHER = 3     //Cartões de vouchers
        const val TYPE_QRCODE = 4       //QRCode
        /**
         * Together with the types above, the payment types run from 1 to 8 with no gaps; the same
         * small numbers reappear as capability ids, void kinds and NFC results, so an int only has
         * meaning relative to the method that receives it.
         */
        const val TYPE_PIX = 5
        const val TYPE_PREAUTO_CARD = 6
        const val TYPE_QRCODE_CREDITO = 7
        const val TYPE_PREAUTO_KEYED = 8
        /**
         * A_VISTA_INSTALLMENT_QUANTITY is a count of installments, not a type id, even though it
         * shares the value 1 with INSTALLMENT_TYPE_A_VISTA.
         */
        const val A_VISTA_INSTALLMENT_QUANTITY = 1

        const val PLUGPAG_PRE_PRINTING = 0

        const val MODE_PARTIAL_PAY = 1001

        const val NULL_TRANSACTION_ID = -1057
        const val NULL_TRANSACTION_CODE = -1058
        /**
         * These capability ids from 1 to 6 are a numbering separate from the payment types, so
         * PLUGPAG_CDCVM and TYPE_CREDITO both being 1 is not a conflict.
         */
        const val PLUGPAG_CDCVM = 1
        const val PLUGPAG_CRASHLOG_SENDING = 2
        const val PLUGPAG_GMT_OFFSET = 3
        const val PLUGPAG_DCC = 4
        const val PP_CAPABILITY_FALLBACK_NETWORK = 5
        const val PP_CAPABILITY_FALLBACK_TURNOFF_WIFI = 6
        /**
         * This is a string code, unlike the integer UNKNOWN_ERROR_CODE; ERROR_CODE_OK further down
         * is the string counterpart for success.
         */
        const val PLUGPAG_UNKNOWN_ERROR_CODE = "PP9999"


         /*
        Códigos de erro
         */
        const val INVALID_TRANSACTION_TYPE = -1026 //Transaction type is invalid
        /**
         * The error codes here interleave with the first block and are not in numeric order; no
         * two error constants in the companion share a value, and values such as -1038 and -1062
         * are unused, so a new code should be checked against both blocks.
         */
        const val INVALID_PARAMETER = -1027
        const val INVALID_INSTALLMENT_TYPE = -1029
        const val MISSING_TOKEN = -1030
        const val INVALID_AMOUNT = -1031
        const val INVALID_INSTALLMENT = -1032
        const val MISSING_COEFFICIENTS = -1034
        const val INVALID_DEVICE_IDENTIFICATION = -1035
        const val PINPAD_NOT_INITIALIZED = -1036
        const val INVALID_READER = -1037
        const val NO_PRINTER_DEVICE = -1040
        const val MISSING_PREAUTO_CACHE = -1050
        const val INVALID_CARD = -1022
        const val APP_NAME_VERSION_NOT_SET = -1017
        const val INVALID_APP_NAME = -1015
        const val INVALID_APP_VERSION = -1016
        const val INVALID_BUFFER = -1014
        const val INVALID_LENGTH_USER_REFERENCE = -1013
        const val INVALID_BUFFER_DATA = -1005
        const val REFUND_NOT_ALLOWED = -1051
        const val INVALID_PAYMENT_METHOD_CARNE = -1052
        const val INVALID_INSTALL_TYPE_CARNE = -1053
        const val INI_SUB_AUTH_FAILED = -1054
        const val MODEL_NOT_AVAILABLE = -1056
        const val SERIAL_NOT_AVAILABLE = -1055
        const val APPLICATION_NOT_SUPPORTED = -1021

        const val INVALID_PAN = -1059
        const val INVALID_CVV = -1060
        const val INVALID_EXPIRATION_DATE = -1061
        const val INVALID_TRANSACTION_DATE = -1063
        const val TIMEOUT_REACHED = -1064
        const val CONFIRMATION_ALREADY_CALLED = -1065
        const val INVALID_INSTALLMENT_COUNT = -1066
        const val TOO_MANY_INSTALLMENTS = -1067
        const val INSTALLMENT_AMOUNT_TOO_SMALL = -1068
        const val INSTALLMENT_NOT_SUPPORTED = -1069
        const val UNMATCHED_INSTALLMENT_TYPE = -1070
        const val AUTHENTICATION_FAILED = -1033

        const val QR_CODE_EXPIRED = -1048

        const val DISABLED_FUNCTION = -1049

        const val DOING_TRANSACTION = -1047
        const val CRYPTO_INIT_ERROR = -4046
        const val PINPAD_ERROR = -1025
        const val TABLE_LOAD_FAILED = -1024
        const val PSC_INIT_ERROR = -1023

        /**
         * The service constants are composed with string templates, so SERVICE_CLASS_NAME becomes
         * "br.com.obnelia.pagseguro.plugpagservice.payment.PlugPagService", and changing the
         * package name moves both class names with it.
         */
        const val SERVICE_PACKAGE_NAME = "br.com.obnelia.pagseguro.plugpagservice"
        const val SERVICE_CLASS_NAME = "$SERVICE_PACKAGE_NAME.payment.PlugPagService"
        const val SERVICE_PERMISSION_CLASS_NAME = "$SERVICE_PACKAGE_NAME.common.PermissionService"
        /**
         * Action strings for broadcasts or intents; they share a prefix but are not built from
         * SERVICE_PACKAGE_NAME, so renaming the package leaves them unchanged.
         */
        const val ACTION_UPDATE = "br.com.obnelia.pagseguro.PLUG_PAG_UPDATE_ACTION"
        const val ACTION_POST_OPERATION = "br.com.obnelia.pagseguro.PLUG_PAG_POST_OPERATION_ACTION"
        const val ACTION_PRE_OPERATION = "br.com.obnelia.pagseguro.PLUG_PAG_PRE_OPERATION_ACTION"
        const val ACTION_CHECK_PERMISSION = "br.com.obnelia.pagseguro.PERMISSIONS"

        /**
         * VOID_PAYMENT and VOID_QRCODE distinguish two kinds of void by their values 1 and 2.
         */
        const val VOID_PAYMENT: Int = 1
        const val VOID_QRCODE: Int = 2
        const val ERROR_CODE_OK = "0000"
        const val MIN_PRINTER_STEPS: Int = 70

        /**
         * Tipo de parcelamento "À Vista". A loja recebe o valor total de uma só vez.
         */
        const val INSTALLMENT_TYPE_A_VISTA = 1

        /**
         * Tipo de parcelamento "Parcelado Loja". A loja recebe o valor total de uma só  vez e paga as parcelas ao PagSeguro.
         */
        const val INSTALLMENT_TYPE_PARC_VENDEDOR = 2

        /**
         * Tipo de parcelamento "Parcelado Cliente". O PagSeguro recebe o valor total de uma só vez e repassa à loja em parcelas.
         */
        const val INSTALLMENT_TYPE_PARC_COMPRADOR = 3

    }

    /**
     * Retorna o número de série do terminal
     */
    override val serialNumber get() = currentDevice.serialNumber
    /**
     * Retorna o modelo do Pinpad ou a sigla POS para terminais POS
     */
    override val model get() = currentDevice.model

    /**
     * Método utilizado para registrar o listener de informação de eventos.
     */
    override fun setEventListener(listener: PlugPagEventListener) {
        // Replaces any earlier listener. The stored reference is read as each later service call
        // starts, so an operation already running keeps the listener it was handed, and this
        // setter cannot clear the listener because the parameter is non-null.
        eventListener = listener
    }

    /**
     * Método utilizado para registrar o listener de status da impressão. Usar caso a aplicação
     * deseje receber o status das operações (sucesso e falha) na impressão de leiaute customizado.
     */
    override fun setPrinterListener(listener: PlugPagPrinterListener) {
        // The stored printer listener is passed to payments, voids, pre-authorization calls and
        // both receipt reprints, but not to activation or the NFC and file-printing calls.
        printerListener = listener
    }

    /**
     * Método utilizado para definir um leiaute de impressão customizado.
     */
    override fun setPlugPagCustomPrinterLayout(plugPagCustomPrinterLayout: PlugPagCustomPrinterLayout) {
        // The stored layout reaches doPayment, voidPayment, both doPreAutoCreate overloads,
        // doPreAutoCancel, doEffectuatePreAuto and setStyleData; reprints and pre-authorization
        // queries never receive it.
        printerLayout = plugPagCustomPrinterLayout
    }

    /**
     * Like most service calls, it is declared to throw PlugPagException for Java callers and
     * returns the service result unchanged.
     */
    @Throws(PlugPagException::class)
    override fun checkPermissionPlugPagService(): Boolean =
        servicePagCommand.checkPermissionPlugPagService()

    /**
     * The current event listener is handed to activation, so setEventListener must come first for
     * activation events to reach the caller.
     */
    @Throws(PlugPagException::class)
    override fun initializeAndActivatePinpad(activationData: PlugPagActivationData): PlugPagInitializationResult =
        servicePagCommand.initializeAndActivatePinpad(activationData, eventListener)

    @Throws(PlugPagException::class)
    override fun invalidateAuthentication() {
        servicePagCommand.invalidateAuthentication()
    }

    @Throws(PlugPagException::class)
    override fun isAuthenticated(): Boolean {
        return servicePagCommand.isAuthenticated()
    }

    @Throws(PlugPagException::class)
    override fun updateRemoteConfig(): Int {
        return servicePagCommand.updateRemoteConfig()
    }

    @Throws(PlugPagException::class)
    override fun isServiceBusy(): Boolean {
        return servicePagCommand.isServiceBusy()
    }

    /**
     * Deactivation takes the same PlugPagActivationData type as initializeAndActivatePinpad and
     * also passes the event listener.
     */
    @Throws(PlugPagException::class)
    override fun deactivate(activationData: PlugPagActivationData): PlugPagInitializationResult {
        return servicePagCommand.deactivate(
            activationData,
            eventListener
        )
    }

    /**
     * This overload returns plain strings; the overload below also takes an installment type and
     * returns PlugPagInstallment objects.
     */
    @Throws(PlugPagException::class)
    override fun calculateInstallments(saleValue: String): Array<String> {
        return servicePagCommand.calculateInstallments(saleValue)
    }

    /**
     * Retorna o valor das parcelas por tipo de parcelamento.
     */
    @Throws(PlugPagException::class)
    override fun calculateInstallments(saleValue: String, installmentType: Int): List<PlugPagInstallment> {
        return servicePagCommand.calculateInstallments(
            saleValue,
            installmentType
        )
    }

    /**
     * doPayment is the only call here that supplies runPaymentConnection, so every other operation
     * leaves paymentConnection as it was.
     */
    @Throws(PlugPagException::class)
    override fun doPayment(paymentData: PlugPagPaymentData): PlugPagTransactionResult {
        // The runPaymentConnection callback stores the connection that doPayment opens.
        // doPrintAction later sends over that connection, so it reuses whichever payment ran last
        // on this instance.
        return servicePagCommand.doPayment(
            paymentData,
            eventListener,
            printerListener,
            printerLayout,
            runPaymentConnection = { paymentConnection = it }
        )
    }

    /**
     * A void does not replace paymentConnection, so doPrintAction after a void still uses the
     * connection from the last doPayment.
     */
    @Throws(PlugPagException::class)
    override fun voidPayment(voidData: PlugPagVoidData): PlugPagTransactionResult {
        return servicePagCommand.voidPayment(
            voidData,
            eventListener, printerListener, printerLayout
        )
    }

    @Throws(PlugPagException::class)
    override fun getLastApprovedTransaction(): PlugPagTransactionResult {
        return servicePagCommand.getLastApprovedTransaction()
    }

    @Throws(PlugPagException::class)
    override fun getCardData(): PlugPagCardInfoResult {
        return servicePagCommand.getCardData()
    }

    /**
     * abort passes only the event listener, so abort progress goes to whichever listener is stored
     * at that moment.
     */
    @Throws(PlugPagException::class)
    override fun abort(): PlugPagAbortResult = servicePagCommand.abort(
        eventListener
    )

    /**
     * Unlike the other setters, this one accepts null and goes through the service, returning its
     * result, while also passing the stored event listener.
     */
    @Throws(PlugPagException::class)
    override fun setPrintActionListener(printListener: PlugPagPrintActionListener?): PlugPagPrintActionResult {
        return servicePagCommand.setPrintActionListener(
            eventListener,
            printListener
        )
    }

    /**
     * When no doPayment has run yet on this instance, paymentConnection is null and nothing is
     * sent, and the caller gets no error or result either way.
     */
    @Throws(PlugPagException::class)
    override fun doPrintAction(action: Int, phoneNumber: String?) {
        // The message targets SERVICE_CLASS_NAME inside SERVICE_PACKAGE_NAME, attaches
        // appIdentification and the action with its optional phone number, and is built with the
        // OPERATION_SET_PRINT_LISTENER operation code.
        paymentConnection?.send(
            ComponentName(
                SERVICE_PACKAGE_NAME,
                SERVICE_CLASS_NAME
            )
                .createIntent()
                .put(appIdentification)
                .putPrintAction(action, phoneNumber)
                .buildMessage(value(PlugPagCommand.OPERATION_SET_PRINT_LISTENER))
        )
    }

    /**
     * Both reprint calls pass the event and printer listeners but not printerLayout.
     */
    @Throws(PlugPagException::class)
    override fun reprintCustomerReceipt(): PlugPagPrintResult {
        return servicePagCommand.reprintCustomerReceipt(
            eventListener,
            printerListener
        )
    }

    @Throws(PlugPagException::class)
    override fun reprintStablishmentReceipt(): PlugPagPrintResult {
        return servicePagCommand.reprintStablishmentReceipt(
            eventListener,
            printerListener
        )
    }

    @Throws(PlugPagException::class)
    override fun hasCapability(capability: Int): Boolean {
        return servicePagCommand.hasCapability(capability)
    }

    /**
     * The single-argument form calls the two-argument overload with
     * value(PlugPagCommand.OPERATION_NO_EXTRA_PARAMS) as the mode, so overriding the two-argument
     * form also changes this one.
     */
    @Throws(PlugPagException::class)
    override fun hasSoftwareCapability(operation: Int): Boolean =
        hasSoftwareCapability(operation, value(PlugPagCommand.OPERATION_NO_EXTRA_PARAMS))

    @Throws(PlugPagException::class)
    override fun hasSoftwareCapability(operation: Int, mode: Int): Boolean =
        servicePagCommand.hasSoftwareCapability(operation, mode)

    @Throws(PlugPagException::class)
    override fun sendReceiptSMS(smsData: PlugPagReceiptSMSData): Boolean {
        return servicePagCommand.sendReceiptSMS(smsData)
    }

    /**
     * Only the event listener is passed, so activation progress reaches the listener stored
     * beforehand.
     */
    @Throws(PlugPagException::class)
    override fun initPagBankActivation(): PlugPagPagBankActivationResult {
        return servicePagCommand.initPagBankActivation(eventListener)
    }

    /**
     * The two doPreAutoCreate overloads differ only in their data type, PlugPagPreAutoData here
     * and PlugPagPreAutoKeyingData below; both pass all three stored values.
     */
    @Throws(PlugPagException::class)
    override fun doPreAutoCreate(plugPagPreAutoData: PlugPagPreAutoData): PlugPagTransactionResult {
        return servicePagCommand.doPreAutoCreate(
            plugPagPreAutoData,
            eventListener,
            printerListener,
            printerLayout
        )
    }

    @Throws(PlugPagException::class)
    override fun doPreAutoCreate(plugPagPreAutoKeyingData: PlugPagPreAutoKeyingData): PlugPagTransactionResult {
        return servicePagCommand.doPreAutoCreate(
            plugPagPreAutoKeyingData,
            eventListener,
            printerListener,
            printerLayout
        )
    }

    /**
     * The query data may be null here, whereas getKeyedInPreAutoData below requires it.
     */
    @Throws(PlugPagException::class)
    override fun getPreAutoData(plugPagPreAutoQueryData: PlugPagPreAutoQueryData?): PlugPagTransactionResult {
        return servicePagCommand.getPreAutoData(
            plugPagPreAutoQueryData,
            eventListener,
            printerListener,
        )
    }

    @Throws(PlugPagException::class)
    override fun getPreAutoList(): PlugPagPreAutoQueryResult {
        return servicePagCommand.getPreAutoList(
            eventListener,
            printerListener,
        )
    }

    @Throws(PlugPagException::class)
    override fun getKeyedInPreAutoData(plugPagPreAutoQueryData: PlugPagPreAutoQueryData): PlugPagTransactionResult {
        return servicePagCommand.getKeyedInPreAutoData(
            plugPagPreAutoQueryData,
            eventListener,
            printerListener,
        )
    }

    /**
     * Cancellation needs both the transaction id and the transaction code as strings, and it
     * passes the stored layout along with both listeners.
     */
    @Throws(PlugPagException::class)
    override fun doPreAutoCancel(
        transactionId: String,
        transactionCode: String
    ): PlugPagTransactionResult {
        return servicePagCommand.doPreAutoCancel(
            transactionId,
            transactionCode,
            eventListener,
            printerListener,
            printerLayout,
        )
    }

    @Throws(PlugPagException::class)
    override fun doEffectuatePreAuto(effectuatePreAutoData: PlugPagEffectuatePreAutoData): PlugPagTransactionResult {
        return servicePagCommand.doEffectuatePreAuto(
            effectuatePreAutoData,
            eventListener,
            printerListener,
            printerLayout
        )
    }

    /**
     * The stored layout travels with the style data, so a layout set later is not covered by an
     * earlier setStyleData call.
     */
    @Throws(PlugPagException::class)
    override fun setStyleData(styleData: PlugPagStyleData): Boolean =
        servicePagCommand.setStyleData(
            styleData,
            printerLayout
        )

    @Throws(PlugPagException::class)
    override fun startOnBoarding() {
        // Unlike the other local wrapper calls, onboarding is not run inside
        // tryOrThrowsPlugPagException.
        wrapperOnBoarding.startOnBoarding()
    }

    /**
     * A função reboot deve ser chamada e efetivamente realiza o reboot do sistema.
     */
    @Throws(PlugPagException::class)
    override fun reboot() = tryOrThrowsPlugPagException {
        // The expression body makes reboot return whatever tryOrThrowsPlugPagException yields for
        // this block.
        wrapperSystem.reboot()
    }

    /**
     * A função printFromFile recebe como parâmetro um objeto que contem informações do arquivo a ser impresso.
     */
    @Throws(PlugPagException::class)
    override fun printFromFile(printerData: PlugPagPrinterData): PlugPagPrintResult =
        tryOrThrowsPlugPagException {
            wrapperPrinter.printFromFile(printerData)
        }

    /**
     * A função getUserData retorna informações de usuário
     */
    @Throws(PlugPagException::class)
    override fun getUserData(): PlugPagUserDataResult {
        return tryOrThrowsPlugPagException {
            // The userData property is read inside the block, so the read itself runs within
            // tryOrThrowsPlugPagException.
            wrapperUserProfile.userData
        }
    }

    /**
     * A função setLed pode ser chamada para alterar o estado da luz indicadora de leitura de cartão.
     */
    @Throws(PlugPagException::class)
    override fun setLed(ledData: PlugPagLedData): Int =
        tryOrThrowsPlugPagException {
            // The Int from the NFC wrapper is returned as it comes, so it can be compared with
            // NFC_RET_OK and NFC_RET_ERROR as well as with the general codes.
            wrapperNFC.setLed(ledData)
        }

    /**
     * A função beep pode ser chamada para emitir sinais sonoros.
     */
    @Throws(PlugPagException::class)
    override fun beep(beepData: PlugPagBeepData): Int =
        tryOrThrowsPlugPagException {
            wrapperNFC.beep(beepData)
        }

    /**
     * A função writeToNFCCard recebe como parâmetro um objeto que contem informações necessárias para
     * escrever em um cartão NFC.
     */
    @Throws(PlugPagException::class)
    override fun writeToNFCCard(cardData: PlugPagNearFieldCardData): PlugPagNFCResult =
        tryOrThrowsPlugPagException {
            wrapperNFC.writeToNFCCard(cardData)
        }

    /**
     * A função abortNFC deve ser chamada para abortar a ação de leitura e escrita em um cartão NFC
     */
    @Throws(PlugPagException::class)
    override fun abortNFC(): PlugPagNFCResult =
        tryOrThrowsPlugPagException {
            wrapperNFC.abortNFC()
        }

    /**
     * A função detectNfcCardDirectly é chamada pra detectar quando tiver um NFC ou Mifare no campo
     */
    @Throws(PlugPagException::class)
    override fun detectNfcCardDirectly(cardType: Int, timeout: Int): PlugPagNFCInfosResultDirectly =
        tryOrThrowsPlugPagException {
            // cardType and timeout go to the NFC wrapper unchanged; the result type is the
            // Directly variant, separate from PlugPagNFCInfosResult used by getNFCInfos.
            wrapperNFC.detectNfcCardDirectly(cardType, timeout)
        }


    @Throws(PlugPagException::class)
    override fun detectNfcRemoveDirectly(detectRemove: PlugPagNFCDetectRemoveCard): Int =
        tryOrThrowsPlugPagException {
            wrapperNFC.detectNfcRemoveDirectly(detectRemove)
        }


    @Throws(PlugPagException::class)
    override fun justAuthNfcDirectly(plugPagNFCAuthDirectly: PlugPagNFCAuthDirectly): Int =
        tryOrThrowsPlugPagException {
            wrapperNFC.justAuthNfcDirectly(plugPagNFCAuthDirectly)
        }

    @Throws(PlugPagException::class)
    override fun apduCommand(command: ByteArray, dataLength: Int): PlugPagCmdExchangeResult =
        tryOrThrowsPlugPagException {
            // The command bytes and dataLength are passed through as given, so they are not
            // checked against each other here.
            wrapperNFC.apduCommand(command, dataLength)
        }

    @Throws(PlugPagException::class)
    override fun getNFCInfos(cardType: Int): PlugPagNFCInfosResult =
        tryOrThrowsPlugPagException {
            wrapperNFC.getNFCInfos(cardType)
        }

    /**
     * A função readFromNFCCard recebe como parâmetro um objeto que contém informações necessárias
     * para ler um cartão NFC.
     */
    @Throws(PlugPagException::class)
    override fun readFromNFCCard(cardData: PlugPagNearFieldCardData): PlugPagNFCResult =
        tryOrThrowsPlugPagException {
            wrapperNFC.readFromNFCCard(cardData)
        }

    @Throws(PlugPagException::class)
    override fun writeToNFCCardDirectly(cardData: PlugPagSimpleNFCData): Int =
        tryOrThrowsPlugPagException {
            // The simple-data write returns a bare Int, while readNFCCardDirectly with the same
            // data type returns a PlugPagNFCResult.
            wrapperNFC.writeToNFCCardDirectly(cardData)
        }

    @Throws(PlugPagException::class)
    override fun readNFCCardDirectly(cardData: PlugPagSimpleNFCData): PlugPagNFCResult =
        tryOrThrowsPlugPagException {
            wrapperNFC.readNFCCardDirectly(cardData)
        }

    @Throws(PlugPagException::class)
    override fun authNFCCardDirectly(authData: PlugPagNFCAuth, timeout: Int): Int =
        tryOrThrowsPlugPagException {
            // The timeout goes straight to the NFC wrapper.
            wrapperNFC.authNFCCardDirectly(authData, timeout)
        }

    @Throws(PlugPagException::class)
    override fun stopNFCCardDirectly(): Int =
        tryOrThrowsPlugPagException {
            wrapperNFC.stopNFCCardDirectly()
        }

    @Throws(PlugPagException::class)
    override fun startNFCCardDirectly(): Int =
        tryOrThrowsPlugPagException {
            wrapperNFC.startNFCCardDirectly()
        }

    @Throws(PlugPagException::class)
    override fun incrementNfcValue(blockNumber: Byte, blockValue: ByteArray) =
        tryOrThrowsPlugPagException {
            // With an expression body and no declared type, the return type of increment and
            // decrement is whatever wrapperNFC returns.
            wrapperNFC.incrementNfcValue(blockNumber, blockValue)
        }

    @Throws(PlugPagException::class)
    override fun decrementNfcValue(blockNumber: Byte, blockValue: ByteArray) =
        tryOrThrowsPlugPagException {
            wrapperNFC.decrementNfcValue(blockNumber, blockValue)
        }

    @Throws(PlugPagException::class)
    override fun restoreAndTransferNfcValue(srcBlockNumber: Byte, destBlockNumber: Byte) {
        // The block body discards the wrapper's result, so restoreAndTransferNfcValue always
        // returns Unit.
        tryOrThrowsPlugPagException {
            wrapperNFC.restoreAndTransferNfcValue(srcBlockNumber, destBlockNumber)
        }
    }

    /**
     * Sub-acquirer initialization passes the event listener and returns the same
     * PlugPagInitializationResult type as pinpad activation.
     */
    @Throws(PlugPagException::class)
    override fun initializeSubAcquirer(data: PlugPagSubAcquirerData): PlugPagInitializationResult =
        servicePagCommand.initializeSubAcquirer(data, eventListener)

    @Throws(PlugPagException::class)
    override fun invalidateSubAcquirer(): Boolean =
        servicePagCommand.invalidateSubAcquirer()

    @Throws(PlugPagException::class)
    override fun hasSubAcquirer(): Boolean =
        servicePagCommand.hasSubAcquirer()

    @Throws(PlugPagException::class)
    override fun getSubAcquirerData(): PlugPagSubAcquirerResult =
        tryOrThrowsPlugPagException {
            // This is the only servicePagCommand call in the class wrapped in
            // tryOrThrowsPlugPagException.
            servicePagCommand.getSubAcquirerData()
        }

    /**
     * Both deep-link calls go to wrapperDeepLink without tryOrThrowsPlugPagException and return
     * whatever that wrapper returns.
     */
    override fun setDeeplink(deeplink: DeepLink, uri: String) =
        wrapperDeepLink.setDeeplink(deeplink, uri)

    override fun removeDeeplink(deeplink: DeepLink) =
        wrapperDeepLink.removeDeeplink(deeplink)
}
