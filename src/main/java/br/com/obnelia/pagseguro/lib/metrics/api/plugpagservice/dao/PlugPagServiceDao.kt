/*
 * Stores the metrics of a payment flow in the local event-metric database and reads back the
 * payments the send query selects. A payment's data is split across several tables. A
 * PaymentMetricData row links the payment id to a metric id, and the start, update, result, print,
 * step, terminal-error and polling inserts each write one more row keyed by the same idPayment.
 * All writes and reads go through the single paymentQueries object taken from the database at
 * construction. On the read side, selectAllPaymentMetricsNotSent fetches one flat row per payment,
 * and mapPaymentDto attaches that payment's update and step rows as embedded lists, producing one
 * PaymentMetricDto each.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.dao

import br.com.obnelia.pagseguro.lib.metrics.api.common.dao.MetricDataDao
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricPolling
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricPrint
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricResult
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricStart
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricStep
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricTerminalError
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data.payment.PaymentMetricUpdate
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.dto.PaymentMetricDto
import br.com.obnelia.pagseguro.lib.metrics.database.internal.EventMetricDatabase
import br.com.obnelia.pagseguro.lib.metrics.database.internal.PlugPagServicePaymentQueries
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectPaymentMetricsToSend

/**
 * Receives the same database as its base class, MetricDataDao, and keeps only the payment query
 * object for itself; it holds no other state.
 */
internal class PlugPagServiceDao(
    database: EventMetricDatabase
) : MetricDataDao(database) {

    /**
     * Read once at construction; every method below uses this one query object, so all payment
     * writes and reads go through the same generated statements.
     */
    private val paymentQueries: PlugPagServicePaymentQueries = database.plugPagServicePaymentQueries

    /**
     * Writes the row that ties a payment id to a metric id and returns the new row's id, or -1
     * when anything fails. The insert and the read of the last row id run inside one transaction,
     * so the id read back belongs to this insert. If either statement throws, the transaction is
     * rolled back and runCatching turns the error into -1. For example, an insert that lands as
     * row 42 returns 42, while a constraint failure returns -1, so callers must test for -1 before
     * using the value as an id.
     */
    fun insert(metric: PaymentMetricData): Long {
        return runCatching {
            paymentQueries.transactionWithResult {
                paymentQueries.insertPaymentMetricData(
                    metric.idPayment,
                    metric.idMetric
                )

                // executeAsOne throws unless the query yields exactly one row; that throw is also
                // caught by the runCatching around the transaction and reported as -1.
                paymentQueries.selectLastRowIdFromPaymentMetricData().executeAsOne()
            }
        }.getOrDefault(-1)
    }

    /**
     * Unlike the first insert, this and every insert below has no runCatching, so a database error
     * reaches the caller. Arguments are positional and must follow the parameter order of the
     * generated statement; swapping two of the same type would still compile and store values in
     * the wrong columns. The nested appInformation is flattened into five of those columns,
     * alongside the app name and version.
     */
    fun insert(metric: PaymentMetricStart) {
        paymentQueries.insertPaymentMetricStart(
            metric.idPayment,
            metric.type,
            metric.amount,
            metric.installmentType,
            metric.installments,
            metric.userReference,
            metric.printReceipt,
            metric.printerDialogMaxTimeShowPopUp,
            metric.paymentCarne,
            metric.timeMetricStart,
            metric.appInformation.appPlugPagServiceVersion,
            metric.appInformation.appBindedVersion,
            metric.appInformation.appBindedName,
            metric.appInformation.runningCommand,
            metric.appInformation.appWrapperVersion,
            metric.appName,
            metric.appVersion
        )
    }

    /**
     * Carries its own idUpdateMetric besides idPayment, so one payment can own many update rows;
     * mapPaymentDto later reads them all back for that payment as embedded updates.
     */
    fun insert(metric: PaymentMetricUpdate) {
        paymentQueries.insertPaymentMetricUpdate(
            metric.idUpdateMetric,
            metric.idPayment,
            metric.action,
            metric.eventCode,
            metric.message,
            metric.result,
            metric.printerStep,
            metric.errorCode,
            metric.errorMessage,
            metric.timeMetricUpdate
        )
    }

    /**
     * Writes the transaction result row for a payment, passing 35 values in statement order. The
     * fields with a TransactionResult suffix are kept apart from the same-named start values such
     * as userReference and installments, and the DTO carries both versions side by side.
     */
    fun insert(metric: PaymentMetricResult) {
        paymentQueries.insertPaymentMetricResult(
            metric.idPayment,
            metric.amountTransactionResult,
            metric.originalAmount,
            metric.cardApplication,
            metric.cardBrand,
            metric.date,
            metric.message,
            metric.terminalSn,
            metric.time,
            metric.transactionCode,
            metric.transactionId,
            metric.userReferenceTransactionResult,
            metric.carrierName,
            metric.paymentType,
            metric.installmentsTransactionResult,
            metric.errorCode,
            metric.result,
            metric.readerModel,
            metric.cardHolderNameExt,
            metric.cardHolder,
            metric.cardBin,
            metric.accountBalance,
            metric.cardHolderName,
            metric.hostNsu,
            metric.label,
            metric.nsu,
            metric.autoCode,
            metric.buyerName,
            metric.appIdentification,
            metric.cardHash,
            metric.typeTransaction,
            metric.preAutoDueDate,
            metric.partialPayPartiallyAuthorizedAmount,
            metric.partialPayRemainingAmount,
            metric.timeMetricResult
        )
    }

    /**
     * Records the printing outcome for a payment. The columns with an Establishment suffix are
     * passed separately from printerResult and printerErrorCode, and both sets come back as
     * distinct DTO fields.
     */
    fun insert(metric: PaymentMetricPrint) {
        paymentQueries.insertPaymentMetricPrint(
            metric.idPayment,
            metric.printerResult,
            metric.printerErrorMessage,
            metric.printerErrorCode,
            metric.resultEstablishment,
            metric.errorCodeEstablishment,
            metric.errorMessageEstablishment,
            metric.ppPhoneNumber,
            metric.receiptOption,
            metric.prePrinterFailed,
            metric.prePrinterEnabled,
            metric.timeMetricPrint
        )
    }

    /**
     * Like update rows, step rows carry their own idStepMetric, so a payment can accumulate many
     * of them; they return as embedded steps in mapPaymentDto.
     */
    fun insert(metric: PaymentMetricStep) {
        paymentQueries.insertPaymentMetricStep(
            metric.idStepMetric,
            metric.idPayment,
            metric.transactionStep,
            metric.timeMetricStep
        )
    }

    /**
     * Passes terminal state and error fields in the statement's 22-parameter order; none of the
     * values is checked or transformed here before it is stored.
     */
    fun insert(metric: PaymentMetricTerminalError) {
        paymentQueries.insertPaymentMetricTerminalError(
            metric.idPayment,
            metric.batteryLevel,
            metric.hsmKeyExchanged,
            metric.idSimCard,
            metric.nsuTerminal,
            metric.operatorName,
            metric.captureMode,
            metric.tcpCommState,
            metric.modemConnState,
            metric.connChannel,
            metric.ppError,
            metric.aError,
            metric.bcError,
            metric.bcFunc,
            metric.linuxError,
            metric.libSwitchError,
            metric.switchError,
            metric.mobileError,
            metric.acquirerError,
            metric.terminalKeyIndex,
            metric.terminalKey,
            metric.timeMetricTerminalError
        )
    }

    /**
     * The polling fields go in unprefixed here but come back from the send query with a polling
     * prefix, such as pollingInitialDelay. The time column keeps the timeMetricPooling spelling on
     * both sides.
     */
    fun insert(metric: PaymentMetricPolling) {
        paymentQueries.insertPaymentMetricPolling(
            metric.idPayment,
            metric.initialDelay,
            metric.interval,
            metric.displayTimeout,
            metric.loopTime,
            metric.resultMessage,
            metric.timeMetricPooling
        )
    }

    /**
     * Returns one DTO per row of the send query, or an empty list if the query or any per-row
     * mapping throws. One throwing row therefore makes the whole result empty, and the caller sees
     * the same empty list whether something failed or there was nothing to send. Each row costs
     * two more queries in mapPaymentDto, so three rows mean seven queries in all.
     */
    fun selectAllPaymentMetricsNotSent(): List<PaymentMetricDto> = runCatching {
        paymentQueries
            .selectPaymentMetricsToSend()
            .executeAsList()
            .map {
                mapPaymentDto(it)
            }
    }.getOrElse { emptyList() }

    /**
     * Builds the DTO for one selected row. The flat columns are copied field by field, and the
     * payment's update and step rows are loaded by idPayment and attached as lists, which are
     * empty when none were inserted for that payment.
     */
    private fun mapPaymentDto(selectPaymentMetricsNotSent: SelectPaymentMetricsToSend): PaymentMetricDto {
        // The lambda is a row mapper handed to the generated query. It turns each column tuple
        // into an EmbedUpdateMetric in the order the columns are declared, and executeAsList runs
        // it for every matching row.
        val updateMetrics = paymentQueries.selectUpdateMetricsByIdPayment(
            selectPaymentMetricsNotSent.idPayment,
            { id, idPayment, action, eventCode, message, result, printerStep, errorCode, errorMessage, timeMetricUpdate ->
                PaymentMetricDto.EmbedUpdateMetric(
                    id,
                    idPayment,
                    action,
                    eventCode,
                    message,
                    result,
                    printerStep,
                    errorCode,
                    errorMessage,
                    timeMetricUpdate
                )
            }
        ).executeAsList()

        // Same row-mapper pattern as the update query, applied to the four step columns of this
        // payment.
        val stepMetrics = paymentQueries.selectStepsMetricsByIdPayment(
            selectPaymentMetricsNotSent.idPayment,
            { id, idPayment, transactionStep, timeMetricStep ->
                PaymentMetricDto.EmbedStepMetric(
                    id,
                    idPayment,
                    transactionStep,
                    timeMetricStep
                )
            }
        ).executeAsList()

        // Arguments are named here, so their order does not matter, unlike in the inserts. Fields
        // such as metricType, sendToNewRelic, sendToFirebase, metricTime and the timeStartTo
        // durations are written by no insert in this class and come only from what the send query
        // selects.
        return PaymentMetricDto(
            idMetric = selectPaymentMetricsNotSent.idMetric,
            metricType = selectPaymentMetricsNotSent.metricType,
            sendToNewRelic = selectPaymentMetricsNotSent.sendToNewRelic,
            sendToFirebase = selectPaymentMetricsNotSent.sendToFirebase,
            metricTime = selectPaymentMetricsNotSent.metricTime,
            idPayment = selectPaymentMetricsNotSent.idPayment,
            type = selectPaymentMetricsNotSent.type,
            amount = selectPaymentMetricsNotSent.amount,
            installmentType = selectPaymentMetricsNotSent.installmentType,
            installments = selectPaymentMetricsNotSent.installments,
            userReference = selectPaymentMetricsNotSent.userReference,
            printReceipt = selectPaymentMetricsNotSent.printReceipt,
            printerDialogMaxTimeShowPopUp = selectPaymentMetricsNotSent.printerDialogMaxTimeShowPopUp,
            paymentCarne = selectPaymentMetricsNotSent.paymentCarne,
            timeMetricStart = selectPaymentMetricsNotSent.timeMetricStart,
            appPlugPagServiceVersion = selectPaymentMetricsNotSent.appPlugPagServiceVersion,
            appBindedVersion = selectPaymentMetricsNotSent.appBindedVersion,
            appBindedName = selectPaymentMetricsNotSent.appBindedName,
            runningCommand = selectPaymentMetricsNotSent.runningCommand,
            appWrapperVersion = selectPaymentMetricsNotSent.appWrapperVersion,
            appName = selectPaymentMetricsNotSent.appName,
            appVersion = selectPaymentMetricsNotSent.appVersion,
            amountTransactionResult = selectPaymentMetricsNotSent.amountTransactionResult,
            originalAmount = selectPaymentMetricsNotSent.originalAmount,
            cardApplication = selectPaymentMetricsNotSent.cardApplication,
            cardBrand = selectPaymentMetricsNotSent.cardBrand,
            date = selectPaymentMetricsNotSent.date,
            message = selectPaymentMetricsNotSent.message,
            terminalSn = selectPaymentMetricsNotSent.terminalSn,
            time = selectPaymentMetricsNotSent.time,
            transactionCode = selectPaymentMetricsNotSent.transactionCode,
            transactionId = selectPaymentMetricsNotSent.transactionId,
            userReferenceTransactionResult = selectPaymentMetricsNotSent.userReferenceTransactionResult,
            carrierName = selectPaymentMetricsNotSent.carrierName,
            paymentType = selectPaymentMetricsNotSent.paymentType,
            installmentsTransactionResult = selectPaymentMetricsNotSent.installmentsTransactionResult,
            errorCode = selectPaymentMetricsNotSent.errorCode,
            result = selectPaymentMetricsNotSent.result,
            readerModel = selectPaymentMetricsNotSent.readerModel,
            cardHolderNameExt = selectPaymentMetricsNotSent.cardHolderNameExt,
            cardHolder = selectPaymentMetricsNotSent.cardHolder,
            cardBin = selectPaymentMetricsNotSent.cardBin,
            accountBalance = selectPaymentMetricsNotSent.accountBalance,
            cardHolderName = selectPaymentMetricsNotSent.cardHolderName,
            hostNsu = selectPaymentMetricsNotSent.hostNsu,
            label = selectPaymentMetricsNotSent.label,
            nsu = selectPaymentMetricsNotSent.nsu,
            autoCode = selectPaymentMetricsNotSent.autoCode,
            buyerName = selectPaymentMetricsNotSent.buyerName,
            appIdentification = selectPaymentMetricsNotSent.appIdentification,
            cardHash = selectPaymentMetricsNotSent.cardHash,
            typeTransaction = selectPaymentMetricsNotSent.typeTransaction,
            preAutoDueDate = selectPaymentMetricsNotSent.preAutoDueDate,
            partialPayPartiallyAuthorizedAmount = selectPaymentMetricsNotSent.partialPayPartiallyAuthorizedAmount,
            partialPayRemainingAmount = selectPaymentMetricsNotSent.partialPayRemainingAmount,
            timeMetricResult = selectPaymentMetricsNotSent.timeMetricResult,
            batteryLevel = selectPaymentMetricsNotSent.batteryLevel,
            hsmKeyExchanged = selectPaymentMetricsNotSent.hsmKeyExchanged,
            idSimCard = selectPaymentMetricsNotSent.idSimCard,
            nsuTerminal = selectPaymentMetricsNotSent.nsuTerminal,
            operatorName = selectPaymentMetricsNotSent.operatorName,
            captureMode = selectPaymentMetricsNotSent.captureMode,
            tcpCommState = selectPaymentMetricsNotSent.tcpCommState,
            modemConnState = selectPaymentMetricsNotSent.modemConnState,
            connChannel = selectPaymentMetricsNotSent.connChannel,
            ppError = selectPaymentMetricsNotSent.ppError,
            aError = selectPaymentMetricsNotSent.aError,
            bcError = selectPaymentMetricsNotSent.bcError,
            bcFunc = selectPaymentMetricsNotSent.bcFunc,
            linuxError = selectPaymentMetricsNotSent.linuxError,
            libSwitchError = selectPaymentMetricsNotSent.libSwitchError,
            switchError = selectPaymentMetricsNotSent.switchError,
            mobileError = selectPaymentMetricsNotSent.mobileError,
            acquirerError = selectPaymentMetricsNotSent.acquirerError,
            terminalKeyIndex = selectPaymentMetricsNotSent.terminalKeyIndex,
            terminalKey = selectPaymentMetricsNotSent.terminalKey,
            timeMetricTerminalError = selectPaymentMetricsNotSent.timeMetricTerminalError,
            printerResult = selectPaymentMetricsNotSent.printerResult,
            printerErrorMessage = selectPaymentMetricsNotSent.printerErrorMessage,
            printerErrorCode = selectPaymentMetricsNotSent.printerErrorCode,
            resultEstablishment = selectPaymentMetricsNotSent.resultEstablishment,
            errorCodeEstablishment = selectPaymentMetricsNotSent.errorCodeEstablishment,
            errorMessageEstablishment = selectPaymentMetricsNotSent.errorMessageEstablishment,
            ppPhoneNumber = selectPaymentMetricsNotSent.ppPhoneNumber,
            receiptOption = selectPaymentMetricsNotSent.receiptOption,
            prePrinterFailed = selectPaymentMetricsNotSent.prePrinterFailed,
            prePrinterEnabled = selectPaymentMetricsNotSent.prePrinterEnabled,
            timeMetricPrint = selectPaymentMetricsNotSent.timeMetricPrint,
            timeTransaction = selectPaymentMetricsNotSent.timeTransaction,
            timeStartToWaitCard = selectPaymentMetricsNotSent.timeStartToWaitCard,
            timeWaitCardToVerifiedCard = selectPaymentMetricsNotSent.timeWaitCardToVerifiedCard,
            timeStartToVerifiedPassword = selectPaymentMetricsNotSent.timeStartToVerifiedPassword,
            timeStartToTransactionFinish = selectPaymentMetricsNotSent.timeStartToTransactionFinish,
            timeCardRemovedToVerifiedCard = selectPaymentMetricsNotSent.timeCardRemovedToVerifiedCard,
            pollingInitialDelay = selectPaymentMetricsNotSent.pollingInitialDelay,
            pollingInterval = selectPaymentMetricsNotSent.pollingInterval,
            pollingDisplayTimeout = selectPaymentMetricsNotSent.pollingDisplayTimeout,
            pollingLoopTime = selectPaymentMetricsNotSent.pollingLoopTime,
            pollingResultMessage = selectPaymentMetricsNotSent.pollingResultMessage,
            timeMetricPooling = selectPaymentMetricsNotSent.timeMetricPooling,
            embedUpdateMetrics = updateMetrics,
            embedStepMetrics = stepMetrics
        )
    }
}
