/*
 * Holds one payment's collected metric values and turns them into analytics events for two
 * destinations. For New Relic, generateNewRelicMetricEvents merges every attribute group into a
 * single PAYMENT_METRIC event, so a key shared by several groups keeps only the last value
 * written. For Firebase, generateFirebaseMetricEvents emits one event per group plus one event per
 * embedded step and update record. Each group is built by an attributesOf method through
 * createMap, which adds the payment id, and null fields stay in the maps as null values.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.dto

import br.com.obnelia.pagseguro.lib.metrics.api.common.dto.BaseMetricDataDto
import br.com.obnelia.pagseguro.lib.metrics.event.MetricEvent
import br.com.obnelia.pagseguro.lib.metrics.type.MetricType

/**
 * Besides idMetric, the two flags, idPayment and the two embedded lists, every field is nullable,
 * so a partly filled record still yields every group, with null entries for the missing values; as
 * a data class, equality also compares both lists.
 */
data class PaymentMetricDto(
    override val idMetric: Long,
    val metricType: MetricType?,
    override val sendToNewRelic: Boolean,
    override val sendToFirebase: Boolean,
    val metricTime: Long?,
    val idPayment: String,
    val type: Int?,
    val amount: Int?,
    val installmentType: Int?,
    val installments: Int?,
    val userReference: String?,
    val printReceipt: Boolean?,
    val printerDialogMaxTimeShowPopUp: Int?,
    val paymentCarne: Boolean?,
    val timeMetricStart: Long?,
    val appPlugPagServiceVersion: String?,
    val appBindedVersion: String?,
    val appBindedName: String?,
    val runningCommand: Int?,
    val appWrapperVersion: String?,
    val appName: String?,
    val appVersion: String?,
    val amountTransactionResult: String?,
    val originalAmount: Int?,
    val cardApplication: String?,
    val cardBrand: String?,
    val date: String?,
    val message: String?,
    val terminalSn: String?,
    val time: String?,
    val transactionCode: String?,
    val transactionId: String?,
    val userReferenceTransactionResult: String?,
    val carrierName: String?,
    val paymentType: String?,
    val installmentsTransactionResult: String?,
    val errorCode: String?,
    val result: Int?,
    val readerModel: String?,
    val cardHolderNameExt: String?,
    val cardHolder: String?,
    val cardBin: String?,
    val accountBalance: String?,
    val cardHolderName: String?,
    val hostNsu: String?,
    val label: String?,
    val nsu: String?,
    val autoCode: String?,
    val buyerName: String?,
    val appIdentification: String?,
    val cardHash: String?,
    val typeTransaction: String?,
    val preAutoDueDate: String?,
    val partialPayPartiallyAuthorizedAmount: String?,
    val partialPayRemainingAmount: String?,
    val timeMetricResult: Long?,
    val batteryLevel: Double?,
    val hsmKeyExchanged: Int?,
    val idSimCard: String?,
    val nsuTerminal: String?,
    val operatorName: String?,
    val captureMode: String?,
    val tcpCommState: String?,
    val modemConnState: String?,
    val connChannel: String?,
    val ppError: Int?,
    val aError: Int?,
    val bcError: Int?,
    val bcFunc: String?,
    val linuxError: Int?,
    val libSwitchError: Int?,
    val switchError: Int?,
    val mobileError: Int?,
    val acquirerError: Int?,
    val terminalKeyIndex: String?,
    val terminalKey: String?,
    val timeMetricTerminalError: Long?,
    val printerResult: Int?,
    val printerErrorMessage: String?,
    val printerErrorCode: String?,
    val resultEstablishment: Int?,
    val errorCodeEstablishment: String?,
    val errorMessageEstablishment: String?,
    val ppPhoneNumber: String?,
    val receiptOption: String?,
    val prePrinterFailed: Boolean?,
    val prePrinterEnabled: Boolean?,
    val timeMetricPrint: Long?,
    val timeTransaction: Long?,
    val timeStartToWaitCard: Long?,
    val timeWaitCardToVerifiedCard: Long?,
    val timeStartToVerifiedPassword: Long?,
    val timeStartToTransactionFinish: Long?,
    val timeCardRemovedToVerifiedCard: Long?,
    val pollingInitialDelay: Int?,
    val pollingInterval: Int?,
    val pollingDisplayTimeout: Int?,
    val pollingLoopTime: Int?,
    val pollingResultMessage: String?,
    val timeMetricPooling: Long?,
    val embedUpdateMetrics: List<EmbedUpdateMetric>,
    val embedStepMetrics: List<EmbedStepMetric>,
) : BaseMetricDataDto() {

    // Builds exactly one event, and the order of the putAll calls decides which value wins for
    // keys that several groups share; the embedded step and update lists are not part of this
    // event.
    override fun generateNewRelicMetricEvents(): List<MetricEvent> = mutableListOf<MetricEvent>().apply {
        add(MetricEvent(EVENT_NAME_PAYMENT, mutableMapOf<String, Any?>().apply {
            // Every group repeats ID_TRANSACTION with the same idPayment, so those overwrites
            // leave the value unchanged.
            putAll(attributesOfDefault())
            putAll(attributesOfStart())
            // Replaces two values written by attributesOfStart: PP_PAYMENT_TYPE becomes the string
            // paymentType instead of the integer type, and Time becomes timeMetricResult; the map
            // keeps each key at its first insertion position while the value changes.
            putAll(attributesOfMetricResult())
            putAll(attributesOfMetricResultInfo())
            putAll(attributesOfMetricResultPartial())
            putAll(attributesOfPaymentData())
            putAll(attributesOfPaymentError())
            putAll(attributesOfPaymentKeys())
            putAll(attributesOfPrinter())
            // Polling writes Time last, so the merged Time is timeMetricPooling even when that is
            // null; for example start 100, result 250 and polling null give Time = null.
            putAll(attributesOfPolling())
            // Start and result times still reach the merged event here, under PP_TIME_METRIC_START
            // and PP_TIME_RESULT.
            putAll(attributesOfTransactionTime())
        }))
    }

    // With empty step and update lists this yields 11 events; with 2 steps and 3 updates it yields
    // 16, in the order written below, and each group keeps its own Time value.
    override fun generateFirebaseMetricEvents(): List<MetricEvent> = mutableListOf<MetricEvent>().apply {
        add(MetricEvent(EVENT_NAME_PAYMENT_DEFAULT, attributesOfDefault()))
        add(MetricEvent(EVENT_NAME_PAYMENT_START, attributesOfStart()))
        // Each step becomes its own event under the same name, in list order, and its
        // ID_TRANSACTION comes from the step's own idPayment, not from this record.
        addAll(embedStepMetrics.map { MetricEvent(EVENT_NAME_PAYMENT_METRICS_STEPS, it.attributes()) })
        // Updates follow all steps, each as a separate event in list order, with the same per-item
        // id rule as the steps.
        addAll(embedUpdateMetrics.map { MetricEvent(EVENT_NAME_PAYMENT_UPDATE, it.attributes()) })
        add(MetricEvent(EVENT_NAME_PAYMENT_METRICS, attributesOfPaymentData()))
        add(MetricEvent(EVENT_NAME_PAYMENT_METRICS_ERROR, attributesOfPaymentError()))
        add(MetricEvent(EVENT_NAME_PAYMENT_METRICS_KEYS, attributesOfPaymentKeys()))
        add(MetricEvent(EVENT_NAME_PAYMENT_METRICS_POLLING, attributesOfPolling()))
        add(MetricEvent(EVENT_NAME_PAYMENT_PRINTER, attributesOfPrinter()))
        add(MetricEvent(EVENT_NAME_PAYMENT_RESULT, attributesOfMetricResult()))
        add(MetricEvent(EVENT_NAME_PAYMENT_RESULT_INFO, attributesOfMetricResultInfo()))
        add(MetricEvent(EVENT_NAME_PAYMENT_RESULT_PARTIAL, attributesOfMetricResultPartial()))
        add(MetricEvent(EVENT_NAME_PAYMENT_TIME, attributesOfTransactionTime()))
    }

    // Its keys are unique among the groups, so the merged event keeps these values even though
    // this group is written first.
    internal fun attributesOfDefault() = createMap(
        "AppPlugPagServiceVersion" to appPlugPagServiceVersion,
        "AppBindedVersion" to appBindedVersion,
        "AppBindedName" to appBindedName,
        "RunningCommand" to runningCommand,
        "AppWrapperVersion" to appWrapperVersion,
    )

    // Only the Firebase PAYMENT_START event keeps Time as timeMetricStart and PP_PAYMENT_TYPE as
    // the integer type.
    internal fun attributesOfStart() = createMap(
        "PP_PAYMENT_TYPE" to type,
        "PP_PAYMENT_AMOUNT" to amount,
        "PP_PAYMENT_INSTALLMENT_TYPE" to installmentType,
        "PP_PAYMENT_INSTALLMENTS" to installments,
        "PP_PAYMENT_USER_REFERENCE" to userReference,
        "PP_PRINT_RECEIPT" to printReceipt,
        "PP_PRINTER_DIALOG_MAX_TIME_SHOW_POPUP" to printerDialogMaxTimeShowPopUp,
        "Time" to timeMetricStart,
        "PP_PAYMENT_CARNE" to paymentCarne,
        "PP_APP_NAME" to appName,
        "PP_APP_VERSION" to appVersion,
    )

    // Keys are sent exactly as written, including PRE_AUTO_DUE_DATE without the PP_ prefix, so
    // renaming one changes the attribute name seen by both destinations.
    internal fun attributesOfMetricResultInfo() = createMap(
        "PP_READER_MODEL" to readerModel,
        "PP_CARD_HOLDER_NAME_EXT" to cardHolderNameExt,
        "PP_CARD_HOLDER" to cardHolder,
        "PP_CARD_BIN" to cardBin,
        "PP_ACCOUNT_BALANCE" to accountBalance,
        "PP_CARD_HOLDER_NAME" to cardHolderName,
        "PP_HOST_NSU" to hostNsu,
        "PP_LABEL" to label,
        "PP_NSU" to nsu,
        "PP_AUTO_CODE" to autoCode,
        "PP_BUYER_NAME" to buyerName,
        "PP_APP_IDENTIFICATION" to appIdentification,
        "PP_CARD_HASH" to cardHash,
        "PP_TYPE_TRANSACTION" to typeTransaction,
        "PRE_AUTO_DUE_DATE" to preAutoDueDate,
    )

    // partialPayPartiallyAuthorizedAmount is published under the shorter key
    // PP_PARTIAL_PAY_AUTHORIZED_AMOUNT.
    internal fun attributesOfMetricResultPartial() = createMap(
        "PP_PARTIAL_PAY_AUTHORIZED_AMOUNT" to partialPayPartiallyAuthorizedAmount,
        "PP_PARTIAL_PAY_REMAINING_AMOUNT" to partialPayRemainingAmount,
    )

    // Amount and installments from the result are strings, while amount and installments in the
    // start group are integers, so the same quantity has different value types across groups.
    internal fun attributesOfMetricResult() = createMap(
        "AMOUNT_TRANSACTION_RESULT" to amountTransactionResult,
        "PP_ORIGINAL_AMOUNT" to originalAmount,
        "PP_CARD_APPLICATION" to cardApplication,
        "PP_CARD_BRAND" to cardBrand,
        "PP_DATE" to date,
        "PP_MESSAGE" to message,
        "PP_TERMINAL_SN" to terminalSn,
        "PP_TIME" to time,
        "PP_TRANSACTION_CODE" to transactionCode,
        "PP_TRANSACTION_ID" to transactionId,
        "USER_REFERENCE_TRANSACTION_RESULT" to userReferenceTransactionResult,
        "CARRIER_NAME" to carrierName,
        "PP_PAYMENT_TYPE" to paymentType,
        "INSTALLMENTS_TRANSACTION_RESULT" to installmentsTransactionResult,
        "PP_ERROR_CODE" to errorCode,
        "PP_RESULT" to result,
        "Time" to timeMetricResult,
    )

    // Each of the nine error values stays in the map even when null, so the event always carries
    // all nine keys plus ID_TRANSACTION, named after the fields in camelCase instead of PP_ keys.
    internal fun attributesOfPaymentError() = createMap(
        "ppError" to ppError,
        "aError" to aError,
        "bcError" to bcError,
        "bcFunc" to bcFunc,
        "linuxError" to linuxError,
        "libSwitchError" to libSwitchError,
        "switchError" to switchError,
        "mobileError" to mobileError,
        "acquirerError" to acquirerError,
    )

    // tcpCommState is published under the key tcpConnState and nsuTerminal under NSUTerminal, so
    // queries on the destination side must use these key names.
    internal fun attributesOfPaymentData() = createMap(
        "batteryLevel" to batteryLevel,
        "hsmKeyExchanged" to hsmKeyExchanged,
        "idSimCard" to idSimCard,
        "NSUTerminal" to nsuTerminal,
        "operatorName" to operatorName,
        "captureMode" to captureMode,
        "tcpConnState" to tcpCommState,
        "modemConnState" to modemConnState,
        "connChannel" to connChannel,
    )

    // Entries follow ID_TRANSACTION in the order key then index, which is the iteration order a
    // consumer of this map sees.
    internal fun attributesOfPaymentKeys() = createMap(
        "terminalKey" to terminalKey,
        "terminalKeyIndex" to terminalKeyIndex,
    )

    // The Time here is timeMetricPooling, the last Time written into the merged event.
    internal fun attributesOfPolling() = createMap(
        "QrCodePollingInitialDelay" to pollingInitialDelay,
        "QrCodePollingInterval" to pollingInterval,
        "QrCodePollingDisplayTimeout" to pollingDisplayTimeout,
        "QrCodePollingLoopTime" to pollingLoopTime,
        "QrCodePollingResultMessage" to pollingResultMessage,
        "Time" to timeMetricPooling,
    )

    // PP_ERROR_MESSAGE holds printerErrorMessage and differs from PP_MESSAGE in the result group,
    // so both values survive the merge.
    internal fun attributesOfPrinter() = createMap(
        "PP_PRINTER_RESULT" to printerResult,
        "PP_ERROR_MESSAGE" to printerErrorMessage,
        "PP_PRINTER_ERROR_CODE" to printerErrorCode,
        "PP_RESULT_ESTABLISHMENT" to resultEstablishment,
        "PP_ERROR_CODE_ESTABLISHMENT" to errorCodeEstablishment,
        "PP_ERROR_MESSAGE_ESTABLISHMENT" to errorMessageEstablishment,
        "PP_PHONE_NUMBER" to ppPhoneNumber,
        "PP_RECEIPT_OPTION" to receiptOption,
        "PP_PRE_PRINTER_FAILED" to prePrinterFailed,
        "PP_PRE_PRINTER_ENABLED" to prePrinterEnabled,
    )

    // Merged last, yet none of its keys appear in earlier groups, so nothing here is overwritten
    // and nothing earlier is replaced.
    internal fun attributesOfTransactionTime() = createMap(
        "PP_TIME_TRANSACTION" to timeTransaction,
        "PP_TIME_METRIC_START" to timeMetricStart,
        "PP_TIME_RESULT" to timeMetricResult,
        "PP_TIME_START_TO_WAIT_CARD" to timeStartToWaitCard,
        "PP_TIME_WAIT_CARD_TO_VERIFIED_CARD" to timeWaitCardToVerifiedCard,
        "PP_TIME_START_TO_VERIFIED_PASSWORD" to timeStartToVerifiedPassword,
    )

    // Every attribute group is keyed by the payment's transaction id first.
    internal fun createMap(vararg pairs: Pair<String, Any?>): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
        // Written before the pairs so it comes first in iteration order; a pair keyed
        // ID_TRANSACTION would replace it, though no group here uses that key.
        put("ID_TRANSACTION", idPayment)
        // Null values are stored as they are, so every key of a group is present in each event
        // whichever fields were filled.
        putAll(pairs)
    }

    // One timed transaction step carried inside the payment record; each one turns into a separate
    // PAYMENT_METRICS_STEPS event in the Firebase output only.
    class EmbedStepMetric(
        private val idStepMetric: Long,
        private val idPayment: String,
        private val transactionStep: String?,
        private val timeMetricStep: Long?,
    ) {
        /**
         * Built with mapOf rather than createMap, so this read-only map takes ID_TRANSACTION from
         * the step's own idPayment.
         */
        fun attributes() = mapOf(
            "ID_TRANSACTION" to idPayment,
            "transactionStep" to transactionStep,
            "Time" to timeMetricStep,
        )
    }

    // One status update during the payment; each is sent as its own PAYMENT_UPDATE event in the
    // Firebase output only.
    class EmbedUpdateMetric(
        private val idUpdateMetric: Long,
        private val idPayment: String,
        private val action: String?,
        private val eventCode: Int?,
        private val message: String?,
        private val result: Int?,
        private val printerStep: Int?,
        private val errorCode: String?,
        private val errorMessage: String?,
        private val timeMetricUpdate: Long?,
    ) {
        /**
         * PP_MESSAGE, PP_RESULT and PP_ERROR_CODE reuse key names from the result group but cannot
         * collide with them, since update events are separate; printerStep goes out as PP_STEP and
         * eventCode as PP_CODE.
         */
        fun attributes() = mapOf(
            "ID_TRANSACTION" to idPayment,
            "PP_ACTION" to action,
            "PP_CODE" to eventCode,
            "PP_MESSAGE" to message,
            "PP_RESULT" to result,
            "PP_STEP" to printerStep,
            "PP_ERROR_CODE" to errorCode,
            "PP_ERROR_MESSAGE" to errorMessage,
            "Time" to timeMetricUpdate,
        )
    }

    // Event names passed to MetricEvent, one per group plus the merged PAYMENT_METRIC name.
    companion object {
        const val EVENT_NAME_PAYMENT = "PAYMENT_METRIC"
        const val EVENT_NAME_PAYMENT_DEFAULT = "PAYMENT_DEFAULT"
        const val EVENT_NAME_PAYMENT_UPDATE = "PAYMENT_UPDATE"
        const val EVENT_NAME_PAYMENT_METRICS = "PAYMENT_METRICS"
        const val EVENT_NAME_PAYMENT_METRICS_ERROR = "PAYMENT_METRICS_ERROR"
        const val EVENT_NAME_PAYMENT_METRICS_KEYS = "PAYMENT_METRICS_KEYS"
        const val EVENT_NAME_PAYMENT_METRICS_POLLING = "PAYMENT_METRICS_POLLING"
        const val EVENT_NAME_PAYMENT_METRICS_STEPS = "PAYMENT_METRICS_STEPS"
        const val EVENT_NAME_PAYMENT_START = "PAYMENT_START"
        const val EVENT_NAME_PAYMENT_PRINTER = "PAYMENT_PRINTER"
        const val EVENT_NAME_PAYMENT_RESULT = "PAYMENT_RESULT"
        const val EVENT_NAME_PAYMENT_RESULT_INFO = "PAYMENT_RESULT_INFO"
        const val EVENT_NAME_PAYMENT_RESULT_PARTIAL = "PAYMENT_RESULT_PARTIAL"
        /**
         * Destinations receive the string PAYMENT_RESULT_TIME for the transaction-time group, not
         * a name matching the constant.
         */
        const val EVENT_NAME_PAYMENT_TIME = "PAYMENT_RESULT_TIME"
    }
}
