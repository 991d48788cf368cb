/*
 * Stores activation metrics for four flows: tech activation, PagBank activation, manual activation
 * and tech activation print. It also reads back the metrics still to be sent, as DTOs. Each flow
 * starts with a Data insert that ties a flow id to a metric id and returns a row id. Start, step,
 * result and flag rows follow, all keyed by that same flow id. Each select method runs one "to
 * send" query, and every flow except print then loads its step rows into embedStepMetrics. The
 * Data inserts and all selects turn failures into -1 or an empty list, while the other inserts let
 * exceptions reach the caller.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.dao

import br.com.obnelia.pagseguro.lib.metrics.api.common.dao.MetricDataDao
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation.ManualActivationMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation.ManualActivationMetricProductInitialization
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation.ManualActivationMetricResult
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation.ManualActivationMetricRollMeterDate
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation.ManualActivationMetricStart
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation.ManualActivationMetricStep
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation.ManualActivationMetricUserProfile
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation.PagBankActivationMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation.PagBankActivationMetricPoolingCounter
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation.PagBankActivationMetricResult
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation.PagBankActivationMetricRollMeterDate
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation.PagBankActivationMetricStart
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation.PagBankActivationMetricStep
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation.PagBankActivationMetricUserProfile
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation.TechActivationMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation.TechActivationMetricPoolingCounter
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation.TechActivationMetricResult
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation.TechActivationMetricRollMeterDate
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation.TechActivationMetricStart
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation.TechActivationMetricStep
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation.TechActivationMetricUserProfile
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivationprint.TechActivationPrintMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivationprint.TechActivationPrintMetricResult
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivationprint.TechActivationPrintMetricStart
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.dto.ManualActivationMetricDto
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.dto.PagBankActivationMetricDto
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.dto.TechActivationMetricDto
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.dto.TechActivationPrintMetricDto
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.dto.ManualActivationMetricDto.EmbedStepMetric as ManualActivationEmbedStepMetric
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.dto.PagBankActivationMetricDto.EmbedStepMetric as PagBankActivationEmbedStepMetric
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.dto.TechActivationMetricDto.EmbedStepMetric as TechActivationEmbedStepMetric
import br.com.obnelia.pagseguro.lib.metrics.database.internal.EventMetricDatabase
import br.com.obnelia.pagseguro.lib.metrics.database.internal.PlugPagManualActivationQueries
import br.com.obnelia.pagseguro.lib.metrics.database.internal.PlugPagPagBankActivationQueries
import br.com.obnelia.pagseguro.lib.metrics.database.internal.PlugPagTechActivationQueries
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectManualActivationMetricsToSend
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectPagBankActivationMetricsToSend
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectTechActivationMetricsToSend
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectTechActivationPrintMetricsToSend
import br.com.obnelia.pagseguro.lib.metrics.log.Logger

import java.io.IOException

/**
 * The function-count warning is suppressed because each flow needs one insert overload per row
 * type, plus its own select and mapping methods.
 */
@Suppress("TooManyFunctions")
internal class PlugPagDao(database: EventMetricDatabase) : MetricDataDao(database) {

    /**
     * Query groups are read from the database once, at construction. The print flow also goes
     * through techActivationQueries, so it shares that object with the tech activation flow.
     */
    private val techActivationQueries: PlugPagTechActivationQueries = database.plugPagTechActivationQueries
    private val pagBankActivationQueries: PlugPagPagBankActivationQueries = database.plugPagPagBankActivationQueries
    /**
     * Manual activation has its own query group and, unlike the other activation flows, records
     * product initialization instead of a pooling counter.
     */
    private val manualActivationQueries: PlugPagManualActivationQueries = database.plugPagManualActivationQueries

    /**
     * Writes the row tying idTechActivation to idMetric and returns the row id read back in the
     * same transaction, or -1 on any failure. Example: if the insert succeeds and the id query
     * gives 42, the caller gets 42. If the insert throws, the transaction rolls back and
     * runCatching turns the exception into -1, so callers check for -1 rather than catch.
     */
    fun insert(metric: TechActivationMetricData): Long = runCatching {
        techActivationQueries.transactionWithResult {
            techActivationQueries.insertTechActivationMetricData(
                idTechActivation = metric.idTechActivation,
                idMetric = metric.idMetric
            )
            // executeAsOne throws unless the query yields exactly one row, and that exception also
            // ends in the -1 default.
            return@transactionWithResult techActivationQueries.selectLastRowIdFromTechActivationMetricData()
                .executeAsOne()
        }
    }.getOrDefault(-1L)

    /**
     * Unlike the Data insert, this insert and the ones after it run outside runCatching and
     * outside an explicit transaction, so a database failure propagates to the caller.
     */
    fun insert(metric: TechActivationMetricStart) {
        techActivationQueries.insertTechActivationMetricStart(
            idTechActivation = metric.idTechActivation,
            applicationCode = metric.applicationCode,
            serialNumber = metric.serialNumber,
            timeMetricStart = metric.timeMetricStart
        )
    }

    /**
     * techActivationStep is stored in the column named step. Each call adds one step row, and
     * mapTechActivationDto later reads every step row with the same idTechActivation back as a
     * list.
     */
    fun insert(metric: TechActivationMetricStep) {
        techActivationQueries.insertTechActivationMetricStep(
            idStepMetric = metric.idStepMetric,
            idTechActivation = metric.idTechActivation,
            step = metric.techActivationStep,
            timeMetricStep = metric.timeMetricStep
        )
    }

    /**
     * The result row carries the outcome, error code and message, result time and ppsVersion, all
     * copied from the metric with no checks or conversion.
     */
    fun insert(metric: TechActivationMetricResult) {
        techActivationQueries.insertTechActivationMetricResult(
            idTechActivation = metric.idTechActivation,
            simCard = metric.simCard,
            commType = metric.commType,
            operatorName = metric.operatorName,
            technicianName = metric.technicianName,
            serviceOrderNumber = metric.serviceOrderNumber,
            dateTime = metric.dateTime,
            result = metric.result,
            errorCode = metric.errorCode,
            errorMessage = metric.errorMessage,
            timeMetricResult = metric.timeMetricResult,
            ppsVersion = metric.ppsVersion
        )
    }

    /**
     * Stores one flag row keyed by idTechActivation, which the to-send query returns as
     * userProfileSaved.
     */
    fun insert(metric: TechActivationMetricUserProfile) {
        techActivationQueries.insertTechActivationMetricUserProfile(
            idTechActivation = metric.idTechActivation,
            userProfileSaved = metric.userProfileSaved
        )
    }

    /**
     * Same shape as the user profile insert, carrying rollMeterDateSaved.
     */
    fun insert(metric: TechActivationMetricRollMeterDate) {
        techActivationQueries.insertTechActivationMetricRollMeterDate(
            idTechActivation = metric.idTechActivation,
            rollMeterDateSaved = metric.rollMeterDateSaved
        )
    }

    /**
     * Same shape again, carrying poolingCounter. The manual flow has no equivalent insert.
     */
    fun insert(metric: TechActivationMetricPoolingCounter) {
        techActivationQueries.insertTechActivationMetricPoolingCounter(
            idTechActivation = metric.idTechActivation,
            poolingCounter = metric.poolingCounter
        )
    }

    /**
     * Returns one DTO per row of the to-send query. Mapping runs a further step query per row, so
     * N rows cost N+1 queries. Because runCatching wraps the whole chain, a failure on any row
     * discards every row. Example: with three rows and an error on the second, the result is an
     * empty list, not the first DTO alone. An empty list therefore means either nothing to send or
     * a failure.
     */
    fun selectAllTechActivationMetricsNotSent(): List<TechActivationMetricDto> = runCatching {
        techActivationQueries.selectTechActivationMetricsToSend()
            .executeAsList()
            .map { mapTechActivationDto(it) }
    }.getOrDefault(emptyList())

    /**
     * The IOException declaration only matters to Java callers. Here the caller is the runCatching
     * block in selectAllTechActivationMetricsNotSent, which absorbs whatever this throws.
     */
    @Throws(IOException::class)
    private fun mapTechActivationDto(metrics: SelectTechActivationMetricsToSend): TechActivationMetricDto {
        // Step rows use the TechActivationEmbedStepMetric constructor as the row mapper, so its
        // parameters must match the columns of selectStepsMetricsByIdTechActivation in order and
        // type.
        val steps = techActivationQueries.selectStepsMetricsByIdTechActivation(
            metrics.idTechActivation,
            ::TechActivationEmbedStepMetric
        )
            .executeAsList()

        // The first five arguments are the shared metric fields, and the rest are copied field by
        // field from the query row. techActivationTimeStartToResult arrives already computed by
        // the query, so nothing is derived here.
        return TechActivationMetricDto(
            idMetric = metrics.idMetric,
            metricType = metrics.metricType,
            sendToNewRelic = metrics.sendToNewRelic,
            sendToFirebase = metrics.sendToFirebase,
            metricTime = metrics.metricTime,

            idTechActivation = metrics.idTechActivation,
            applicationCode = metrics.applicationCode,
            serialNumber = metrics.serialNumber,
            timeMetricStart = metrics.timeMetricStart,
            simCard = metrics.simCard,
            commType = metrics.commType,
            operatorName = metrics.operatorName,
            technicianName = metrics.technicianName,
            serviceOrderNumber = metrics.serviceOrderNumber,
            dateTime = metrics.dateTime,
            result = metrics.result,
            errorCode = metrics.errorCode,
            errorMessage = metrics.errorMessage,
            timeMetricResult = metrics.timeMetricResult,
            userProfileSaved = metrics.userProfileSaved,
            rollMeterDateSaved = metrics.rollMeterDateSaved,
            poolingCounter = metrics.poolingCounter,
            ppsVersion = metrics.ppsVersion,
            techActivationTimeStartToResult = metrics.techActivationTimeStartToResult,

            embedStepMetrics = steps
        )
    }

    /**
     * Same contract as the tech activation Data insert: one transaction, the row id on success, -1
     * on any failure, including executeAsOne finding no single row.
     */
    fun insert(metric: PagBankActivationMetricData): Long = runCatching {
        pagBankActivationQueries.transactionWithResult {
            pagBankActivationQueries.insertPagBankActivationMetricData(
                idActivation = metric.idActivation,
                idMetric = metric.idMetric
            )
            return@transactionWithResult pagBankActivationQueries.selectLastRowIdFromPagBankActivationMetricData()
                .executeAsOne()
        }
    }.getOrDefault(-1L)

    fun insert(metric: PagBankActivationMetricStart) {
        pagBankActivationQueries.insertPagBankActivationMetricStart(
            idActivation = metric.idActivation,
            applicationCode = metric.applicationCode,
            serialNumber = metric.serialNumber,
            timeMetricStart = metric.timeMetricStart
        )
    }

    /**
     * activationStep is stored in the column named step, and the rows are read back by
     * idActivation in mapPagBankActivationDto.
     */
    fun insert(metric: PagBankActivationMetricStep) {
        pagBankActivationQueries.insertPagBankActivationMetricStep(
            idStepMetric = metric.idStepMetric,
            idActivation = metric.idActivation,
            step = metric.activationStep,
            timeMetricStep = metric.timeMetricStep
        )
    }

    /**
     * Unlike the tech activation result, the PagBank result row has no SIM card, communication
     * type, operator, technician or service order fields.
     */
    fun insert(metric: PagBankActivationMetricResult) {
        pagBankActivationQueries.insertPagBankActivationMetricResult(
            idActivation = metric.idActivation,
            dateTime = metric.dateTime,
            result = metric.result,
            errorCode = metric.errorCode,
            errorMessage = metric.errorMessage,
            timeMetricResult = metric.timeMetricResult,
            ppsVersion = metric.ppsVersion
        )
    }

    fun insert(metric: PagBankActivationMetricUserProfile) {
        pagBankActivationQueries.insertPagBankActivationMetricUserProfile(
            idActivation = metric.idActivation,
            userProfileSaved = metric.userProfileSaved
        )
    }

    fun insert(metric: PagBankActivationMetricRollMeterDate) {
        pagBankActivationQueries.insertPagBankActivationMetricRollMeterDate(
            idActivation = metric.idActivation,
            rollMeterDateSaved = metric.rollMeterDateSaved
        )
    }

    /**
     * The pooling counter row mirrors the tech activation one, but is keyed by idActivation.
     */
    fun insert(metric: PagBankActivationMetricPoolingCounter) {
        pagBankActivationQueries.insertPagBankActivationMetricPoolingCounter(
            idActivation = metric.idActivation,
            poolingCounter = metric.poolingCounter
        )
    }

    /**
     * Same all-or-nothing behavior as the tech select: a failure on any row, or in the step lookup
     * for any row, yields an empty list.
     */
    fun selectAllPagBankActivationMetricsNotSent(): List<PagBankActivationMetricDto> = runCatching {
        pagBankActivationQueries.selectPagBankActivationMetricsToSend()
            .executeAsList()
            .map { mapPagBankActivationDto(it) }
    }.getOrDefault(emptyList()).also {
        // The also block runs after getOrDefault, so it logs the final list through its toString,
        // including the "[]" produced on failure.
        Logger.log(message = it.toString())
    }

    @Throws(IOException::class)
    private fun mapPagBankActivationDto(metrics: SelectPagBankActivationMetricsToSend): PagBankActivationMetricDto {
        // Steps for this flow are looked up by idActivation and built with the
        // PagBankActivationEmbedStepMetric constructor, whose parameters must line up with the
        // query's columns.
        val steps = pagBankActivationQueries.selectStepsMetricsByIdActivation(
            metrics.idActivation,
            ::PagBankActivationEmbedStepMetric
        )
            .executeAsList()

        // Copies the query row field by field. pagBankActivationTimeStartToResult is taken as the
        // query computed it.
        return PagBankActivationMetricDto(
            idMetric = metrics.idMetric,
            metricType = metrics.metricType,
            sendToNewRelic = metrics.sendToNewRelic,
            sendToFirebase = metrics.sendToFirebase,
            metricTime = metrics.metricTime,

            idActivation = metrics.idActivation,
            applicationCode = metrics.applicationCode,
            serialNumber = metrics.serialNumber,
            timeMetricStart = metrics.timeMetricStart,
            dateTime = metrics.dateTime,
            result = metrics.result,
            errorCode = metrics.errorCode,
            errorMessage = metrics.errorMessage,
            timeMetricResult = metrics.timeMetricResult,
            userProfileSaved = metrics.userProfileSaved,
            rollMeterDateSaved = metrics.rollMeterDateSaved,
            poolingCounter = metrics.poolingCounter,
            ppsVersion = metrics.ppsVersion,
            pagBankActivationTimeStartToResult = metrics.pagBankActivationTimeStartToResult,

            embedStepMetrics = steps
        )
    }

    /**
     * Same contract as the other Data inserts: insert and id read share one transaction, and any
     * exception becomes -1.
     */
    fun insert(metric: ManualActivationMetricData): Long = runCatching {
        manualActivationQueries.transactionWithResult {
            manualActivationQueries.insertManualActivationMetricData(
                idActivation = metric.idActivation,
                idMetric = metric.idMetric
            )
            return@transactionWithResult manualActivationQueries.selectLastRowIdFromManualActivationMetricData()
                .executeAsOne()
        }
    }.getOrDefault(-1L)

    fun insert(metric: ManualActivationMetricStart) {
        manualActivationQueries.insertManualActivationMetricStart(
            idActivation = metric.idActivation,
            applicationCode = metric.applicationCode,
            serialNumber = metric.serialNumber,
            timeMetricStart = metric.timeMetricStart
        )
    }

    /**
     * As in the PagBank flow, activationStep goes into the column step under idActivation.
     */
    fun insert(metric: ManualActivationMetricStep) {
        manualActivationQueries.insertManualActivationMetricStep(
            idStepMetric = metric.idStepMetric,
            idActivation = metric.idActivation,
            step = metric.activationStep,
            timeMetricStep = metric.timeMetricStep
        )
    }

    /**
     * The result row has the same fields as the PagBank result row.
     */
    fun insert(metric: ManualActivationMetricResult) {
        manualActivationQueries.insertManualActivationMetricResult(
            idActivation = metric.idActivation,
            dateTime = metric.dateTime,
            result = metric.result,
            errorCode = metric.errorCode,
            errorMessage = metric.errorMessage,
            timeMetricResult = metric.timeMetricResult,
            ppsVersion = metric.ppsVersion
        )
    }

    fun insert(metric: ManualActivationMetricUserProfile) {
        manualActivationQueries.insertManualActivationMetricUserProfile(
            idActivation = metric.idActivation,
            userProfileSaved = metric.userProfileSaved
        )
    }

    fun insert(metric: ManualActivationMetricRollMeterDate) {
        manualActivationQueries.insertManualActivationMetricRollMeterDate(
            idActivation = metric.idActivation,
            rollMeterDateSaved = metric.rollMeterDateSaved
        )
    }

    /**
     * Takes the place of the pooling counter used by the other flows and records whether product
     * initialization succeeded.
     */
    fun insert(metric: ManualActivationMetricProductInitialization) {
        manualActivationQueries.insertManualActivationMetricProductInitialization(
            idActivation = metric.idActivation,
            productInitializationSuccessfully = metric.productInitializationSuccessfully
        )
    }

    /**
     * Same as the PagBank select: all-or-nothing on failure, and the resulting list, empty or not,
     * is logged afterwards.
     */
    fun selectAllManualActivationMetricsNotSent(): List<ManualActivationMetricDto> = runCatching {
        manualActivationQueries.selectManualActivationMetricsToSend()
            .executeAsList()
            .map { mapManualActivationDto(it) }
    }.getOrDefault(emptyList()).also {
        Logger.log(message = it.toString())
    }

    /**
     * As with the other mappers, whatever this throws is absorbed by the caller's runCatching.
     */
    @Throws(IOException::class)
    private fun mapManualActivationDto(metrics: SelectManualActivationMetricsToSend): ManualActivationMetricDto {
        // Step rows are read by idActivation through the manual query group and built with the
        // ManualActivationEmbedStepMetric constructor.
        val steps = manualActivationQueries.selectStepsMetricsByIdActivation(
            metrics.idActivation,
            ::ManualActivationEmbedStepMetric
        )
            .executeAsList()

        // productInitializationSuccessfully takes the slot that poolingCounter has in the other
        // DTOs. manualActivationTimeStartToResult comes straight from the query.
        return ManualActivationMetricDto(
            idMetric = metrics.idMetric,
            metricType = metrics.metricType,
            sendToNewRelic = metrics.sendToNewRelic,
            sendToFirebase = metrics.sendToFirebase,
            metricTime = metrics.metricTime,

            idActivation = metrics.idActivation,
            applicationCode = metrics.applicationCode,
            serialNumber = metrics.serialNumber,
            timeMetricStart = metrics.timeMetricStart,
            dateTime = metrics.dateTime,
            result = metrics.result,
            errorCode = metrics.errorCode,
            errorMessage = metrics.errorMessage,
            timeMetricResult = metrics.timeMetricResult,
            userProfileSaved = metrics.userProfileSaved,
            rollMeterDateSaved = metrics.rollMeterDateSaved,
            productInitializationSuccessfully = metrics.productInitializationSuccessfully,
            ppsVersion = metrics.ppsVersion,
            manualActivationTimeStartToResult = metrics.manualActivationTimeStartToResult,

            embedStepMetrics = steps
        )
    }

    /**
     * Print Data rows go through techActivationQueries, with the row id read back in the same
     * transaction and -1 on any failure.
     */
    fun insert(metric: TechActivationPrintMetricData): Long = runCatching {
        techActivationQueries.transactionWithResult {
            techActivationQueries.insertTechActivationPrintMetricData(
                idTechActivationPrint = metric.idTechActivationPrint,
                idMetric = metric.idMetric
            )
            return@transactionWithResult techActivationQueries.selectLastRowIdFromTechActivationPrintMetricData()
                .executeAsOne()
        }
    }.getOrDefault(-1L)

    /**
     * Unlike the start rows of the other flows, this one carries serviceOrderNumber and ppsVersion
     * and has no applicationCode.
     */
    fun insert(metric: TechActivationPrintMetricStart) {
        techActivationQueries.insertTechActivationPrintMetricStart(
            idTechActivationPrint = metric.idTechActivationPrint,
            serviceOrderNumber = metric.serviceOrderNumber,
            ppsVersion = metric.ppsVersion,
            serialNumber = metric.serialNumber,
            timeMetricStart = metric.timeMetricStart
        )
    }

    /**
     * This flow has no step insert. The step is a plain field of the result row, and the print DTO
     * has no embedStepMetrics.
     */
    fun insert(metric: TechActivationPrintMetricResult) {
        techActivationQueries.insertTechActivationPrintMetricResult(
            idTechActivationPrint = metric.idTechActivationPrint,
            result = metric.result,
            message = metric.message,
            errorCode = metric.errorCode,
            step = metric.step,
            timeMetricResult = metric.timeMetricResult
        )
    }

    /**
     * Same empty-list default on failure, but each row maps without a further query, and nothing
     * is logged.
     */
    fun selectAllTechActivationPrintMetricsNotSent(): List<TechActivationPrintMetricDto> = runCatching {
        techActivationQueries.selectTechActivationPrintMetricsToSend()
            .executeAsList()
            .map { mapTechActivationPrintDto(it) }
    }.getOrDefault(emptyList())

    /**
     * No step lookup and no IOException declaration. The mapping is a plain field copy, with
     * techActivationPrintTimeStartToResult taken from the query.
     */
    private fun mapTechActivationPrintDto(metrics: SelectTechActivationPrintMetricsToSend): TechActivationPrintMetricDto {
        return TechActivationPrintMetricDto(
            idMetric = metrics.idMetric,
            metricType = metrics.metricType,
            sendToNewRelic = metrics.sendToNewRelic,
            sendToFirebase = metrics.sendToFirebase,
            metricTime = metrics.metricTime,

            idTechActivationPrint = metrics.idTechActivationPrint,
            serviceOrderNumber = metrics.serviceOrderNumber,
            ppsVersion = metrics.ppsVersion,
            serialNumber = metrics.serialNumber,
            timeMetricStart = metrics.timeMetricStart,
            result = metrics.result,
            message = metrics.message,
            errorCode = metrics.errorCode,
            step = metrics.step,
            timeMetricResult = metrics.timeMetricResult,
            techActivationPrintTimeStartToResult = metrics.techActivationPrintTimeStartToResult
        )
    }

    /**
     * Each clear method only delegates, and which rows count as incomplete is decided inside the
     * query. None is wrapped in runCatching, so failures reach the caller. Calling several of them
     * runs separate statements, not one transaction.
     */
    fun removeTechActivationIncompleteMetrics() {
        techActivationQueries.clearIncompleteMetricTableTechActivation()
    }

    /**
     * Clears incomplete print metrics through techActivationQueries, the same query group the tech
     * activation clear uses.
     */
    fun removeTechActivationPrinterIncompleteMetrics() {
        techActivationQueries.clearIncompleteMetricTableTechActivationPrinter()
    }

    /**
     * Clears incomplete PagBank activation metrics through their own query group.
     */
    fun removePagBankActivationIncompleteMetrics() {
        pagBankActivationQueries.clearIncompleteMetricTablePagBankActivation()
    }

    /**
     * Clears incomplete manual activation metrics through their own query group.
     */
    fun removeManualActivationIncompleteMetrics() {
        manualActivationQueries.clearIncompleteMetricTableManualActivation()
    }
}
