/*
 * Stores terminal-service command metrics for four device kinds (Mifare, LED, beep and printer) in
 * the local event metric database, and reads back the ones still waiting to be sent. Each kind has
 * the same set of methods. One insert writes a row linking a command id to a metric id and returns
 * the new row id. Two more inserts store the start and result details. A select maps unsent rows
 * into DTOs, and a cleanup removes incomplete metrics. The link, start and result rows for one
 * command are tied together only by the command id that the caller sets on each data object, so
 * that id must match across all three inserts.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.dao

import br.com.obnelia.pagseguro.lib.metrics.api.common.dao.MetricDataDao
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.beep.BeepMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.beep.BeepResultMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.beep.BeepStartMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.led.LedMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.led.LedResultMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.led.LedStartMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.mifare.MifareMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.mifare.MifareResultMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.mifare.MifareStartMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.printer.PrinterMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.printer.PrinterResultMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.printer.PrinterStartMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.dto.beep.BeepMetricDto
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.dto.led.LedMetricDto
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.dto.mifare.MifareMetricDto
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.dto.printer.PrinterMetricDto
import br.com.obnelia.pagseguro.lib.metrics.database.internal.EventMetricDatabase
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectBeepMetricToSend
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectLedMetricToSend
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectMifareMetricToSend
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectPrinterMetricToSend

/**
 * Passes the same database to MetricDataDao and keeps one generated query object per device kind.
 * Every method here touches only the query object of its own kind, so the four kinds never read or
 * write each other's tables.
 */
internal class TerminalServiceDao(
    database: EventMetricDatabase
) : MetricDataDao(database) {

    /**
     * Query objects are read from the database once, at construction, and reused by every call for
     * the rest of this DAO's life.
     */
    private val mifareQueries = database.terminalServiceMifareQueries

    private val ledQueries = database.terminalServiceLedQueries

    private val beepQueries = database.terminalServiceBeepQueries

    private val printerQueries = database.terminalServicePrinterQueries

    /**
     * Runs the insert and the last-row-id query inside one SQLDelight transaction, so the id read
     * back is the one produced by this insert and not by a write that slipped in between.
     * executeAsOne throws unless exactly one row comes back. runCatching turns that, or any insert
     * failure, into -1. For example, if the new link row is row 12 the method returns 12, and if
     * the insert hits a constraint error the transaction aborts and the method returns -1 instead
     * of throwing.
     */
    fun insert(metric: MifareMetricData): Long = runCatching {
        mifareQueries.transactionWithResult {
            mifareQueries.insertMifareMetricData(metric.idMifareCommand, metric.idMetric)
            mifareQueries.selectLastRowIdFromMifareMetricData().executeAsOne()
        }
    }.getOrDefault(-1L)

    /**
     * Same transaction-and-read-back pattern as the Mifare link insert, on the LED tables. The
     * result is the new row id, or -1 on any exception.
     */
    fun insert(metric: LedMetricData): Long = runCatching {
        ledQueries.transactionWithResult {
            ledQueries.insertLedMetricData(metric.idLedCommand, metric.idMetric)
            ledQueries.selectLastRowIdFromLedMetricData().executeAsOne()
        }
    }.getOrDefault(-1L)

    /**
     * Beep version of the link insert. It inserts and reads the last row id in one transaction,
     * and any failure is reported as -1 rather than thrown.
     */
    fun insert(metric: BeepMetricData): Long = runCatching {
        beepQueries.transactionWithResult {
            beepQueries.insertBeepMetricData(metric.idBeepCommand, metric.idMetric)
            beepQueries.selectLastRowIdFromBeepMetricData().executeAsOne()
        }
    }.getOrDefault(-1L)

    /**
     * Printer version of the link insert. Callers must check for -1, because errors never leave
     * this method as exceptions.
     */
    fun insert(metric: PrinterMetricData): Long = runCatching {
        printerQueries.transactionWithResult {
            printerQueries.insertPrinterMetricData(metric.idPrinterCommand, metric.idMetric)
            printerQueries.selectLastRowIdFromPrinterMetricData().executeAsOne()
        }
    }.getOrDefault(-1L)

    /**
     * Flattens the nested appInformation into separate columns next to the start fields. Unlike
     * the link inserts, this call has no runCatching and no transaction, so a database error
     * reaches the caller as an exception.
     */
    fun insert(metric: MifareStartMetric) = mifareQueries.insertTableMifareStartMetric(
        idMifareCommand = metric.idMifareCommand,
        operationServiceName = metric.operationServiceName,
        terminalServiceCommand = metric.terminalServiceCommand,
        timeMetricStart = metric.timeMetricStart,
        appTerminalServiceVersion = metric.appInformation.appTerminalServiceVersion,
        timeBindedService = metric.appInformation.timeBindedService,
        appBindedVersion = metric.appInformation.appBindedVersion,
        appBindedName = metric.appInformation.appBindedName,
        appWrapperVersion = metric.appInformation.appWrapperVersion
    )

    /**
     * Writes the Mifare outcome, including the card and block fields, keyed by idMifareCommand.
     * The metric's result value goes into the result column; the select later returns it as
     * terminalServiceResult. Exceptions propagate to the caller.
     */
    fun insert(metric: MifareResultMetric) = mifareQueries.insertTableMifareResultMetric(
        idMifareCommand = metric.idMifareCommand,
        timeout = metric.timeout,
        cardType = metric.cardType,
        cardKeyType = metric.cardKeyType,
        removeMode = metric.removeMode,
        cid = metric.cid,
        operationName = metric.operationName,
        result = metric.result,
        errorCode = metric.errorCode,
        message = metric.message,
        hasErrorDeliver = metric.hasErrorDeliver,
        busySafeService = metric.busySafeService,
        timeMetricResult = metric.timeMetricResult,
        srcBlockNumber = metric.srcBlockNumber,
        destBlockNumber = metric.destBlockNumber,
        blockNumber = metric.blockNumber,
        blockValue = metric.blockValue
    )

    /**
     * LED start row, with the same appInformation flattening as the other start inserts. Errors
     * are not caught here.
     */
    fun insert(metric: LedStartMetric) = ledQueries.insertTableLedStartMetric(
        idLedCommand = metric.idLedCommand,
        operationServiceName = metric.operationServiceName,
        terminalServiceCommand = metric.terminalServiceCommand,
        timeMetricStart = metric.timeMetricStart,
        appTerminalServiceVersion = metric.appInformation.appTerminalServiceVersion,
        timeBindedService = metric.appInformation.timeBindedService,
        appBindedVersion = metric.appInformation.appBindedVersion,
        appBindedName = metric.appInformation.appBindedName,
        appWrapperVersion = metric.appInformation.appWrapperVersion
    )

    /**
     * LED outcome row keyed by idLedCommand. The led field is stored as is, and no range or null
     * check is done before the insert.
     */
    fun insert(metric: LedResultMetric) = ledQueries.insertTableLedResultMetric(
        idLedCommand = metric.idLedCommand,
        result = metric.result,
        errorCode = metric.errorCode,
        message = metric.message,
        hasErrorDeliver = metric.hasErrorDeliver,
        busySafeService = metric.busySafeService,
        timeout = metric.timeout,
        operationName = metric.operationName,
        led = metric.led,
        timeMetricResult = metric.timeMetricResult
    )

    /**
     * Beep start row. Its column set is the same as the other three start inserts, and only the
     * command-id column differs.
     */
    fun insert(metric: BeepStartMetric) = beepQueries.insertTableBeepStartMetric(
        idBeepCommand = metric.idBeepCommand,
        operationServiceName = metric.operationServiceName,
        terminalServiceCommand = metric.terminalServiceCommand,
        timeMetricStart = metric.timeMetricStart,
        appTerminalServiceVersion = metric.appInformation.appTerminalServiceVersion,
        timeBindedService = metric.appInformation.timeBindedService,
        appBindedVersion = metric.appInformation.appBindedVersion,
        appBindedName = metric.appInformation.appBindedName,
        appWrapperVersion = metric.appInformation.appWrapperVersion
    )

    /**
     * Beep outcome row carrying beepDuration and beepFrequency alongside the shared result, error
     * and timing fields. Exceptions propagate.
     */
    fun insert(metric: BeepResultMetric) = beepQueries.insertTableBeepResultMetric(
        idBeepCommand = metric.idBeepCommand,
        timeout = metric.timeout,
        beepDuration = metric.beepDuration,
        beepFrequency = metric.beepFrequency,
        operationName = metric.operationName,
        result = metric.result,
        errorCode = metric.errorCode,
        message = metric.message,
        hasErrorDeliver = metric.hasErrorDeliver,
        busySafeService = metric.busySafeService,
        timeMetricResult = metric.timeMetricResult
    )

    /**
     * Printer start row. It is not wrapped in a transaction, so it commits on its own, separately
     * from the link row written by the printer link insert.
     */
    fun insert(metric: PrinterStartMetric) = printerQueries.insertTablePrinterStartMetric(
        idPrinterCommand = metric.idPrinterCommand,
        operationServiceName = metric.operationServiceName,
        terminalServiceCommand = metric.terminalServiceCommand,
        timeMetricStart = metric.timeMetricStart,
        appTerminalServiceVersion = metric.appInformation.appTerminalServiceVersion,
        timeBindedService = metric.appInformation.timeBindedService,
        appBindedVersion = metric.appInformation.appBindedVersion,
        appBindedName = metric.appInformation.appBindedName,
        appWrapperVersion = metric.appInformation.appWrapperVersion
    )

    /**
     * Printer outcome row. It stores the printer-specific path, result, message, error code, step
     * and fileSize, and also the generic result fields. Errors reach the caller.
     */
    fun insert(metric: PrinterResultMetric) = printerQueries.insertTablePrinterResultMetric(
        idPrinterCommand = metric.idPrinterCommand,
        printerPath = metric.printerPath,
        printerResult = metric.printerResult,
        printerMessage = metric.printerMessage,
        printerErrorCode = metric.printerErrorCode,
        printerStep = metric.printerStep,
        fileSize = metric.fileSize,
        operationName = metric.operationName,
        result = metric.result,
        errorCode = metric.errorCode,
        message = metric.message,
        hasErrorDeliver = metric.hasErrorDeliver,
        busySafeService = metric.busySafeService,
        timeMetricResult = metric.timeMetricResult
    )

    /**
     * Runs the unsent-Mifare query and maps each row with mapMifareDto. Any exception, whether
     * from the query or from mapping, yields an empty list. An empty result can therefore mean
     * there is nothing to send or that the read failed, and callers cannot tell the two apart.
     */
    fun selectAllMifareMetricsNotSent(): List<MifareMetricDto> = runCatching {
        mifareQueries.selectMifareMetricToSend().executeAsList().map {
            mapMifareDto(it)
        }
    }.getOrElse { emptyList() }

    /**
     * Beep counterpart of the unsent select. Query or mapping failures become an empty list
     * instead of an exception.
     */
    fun selectAllBeepMetricsNotSent(): List<BeepMetricDto> = runCatching {
        beepQueries.selectBeepMetricToSend().executeAsList().map {
            mapBeepDto(it)
        }
    }.getOrElse { emptyList() }

    /**
     * LED counterpart. Each row is mapped through mapLedDto, and errors produce an empty list.
     */
    fun selectAllLedMetricsNotSent(): List<LedMetricDto> = runCatching {
        ledQueries.selectLedMetricToSend().executeAsList().map {
            mapLedDto(it)
        }
    }.getOrElse { emptyList() }

    /**
     * Printer counterpart. Each row is mapped through mapPrinterDto, and errors produce an empty
     * list.
     */
    fun selectAllPrinterMetricsNotSent(): List<PrinterMetricDto> = runCatching {
        printerQueries.selectPrinterMetricToSend().executeAsList().map {
            mapPrinterDto(it)
        }
    }.getOrElse { emptyList() }

    /**
     * Copies one selected Mifare row into a MifareMetricDto field by field, with no conversion or
     * defaults. durationCommand is never written by any insert in this class, so it comes from the
     * select query itself. A column added to the query must also be added here, or it is silently
     * dropped from the DTO.
     */
    internal fun mapMifareDto(selectMifareMetricsNotSent: SelectMifareMetricToSend): MifareMetricDto {
        return MifareMetricDto(
            idMetric = selectMifareMetricsNotSent.idMetric,
            sendToNewRelic = selectMifareMetricsNotSent.sendToNewRelic,
            sendToFirebase = selectMifareMetricsNotSent.sendToFirebase,
            appTerminalServiceVersion = selectMifareMetricsNotSent.appTerminalServiceVersion,
            timeBindedService = selectMifareMetricsNotSent.timeBindedService,
            appBindedVersion = selectMifareMetricsNotSent.appBindedVersion,
            appBindedName = selectMifareMetricsNotSent.appBindedName,
            appWrapperVersion = selectMifareMetricsNotSent.appWrapperVersion,
            terminalServiceCommand = selectMifareMetricsNotSent.terminalServiceCommand,
            errorCode = selectMifareMetricsNotSent.errorCode,
            message = selectMifareMetricsNotSent.message,
            hasErrorDeliver = selectMifareMetricsNotSent.hasErrorDeliver,
            busySafeService = selectMifareMetricsNotSent.busySafeService,
            durationCommand = selectMifareMetricsNotSent.durationCommand,
            idMifareCommand = selectMifareMetricsNotSent.idMifareCommand,
            timeout = selectMifareMetricsNotSent.timeout,
            operationServiceName = selectMifareMetricsNotSent.operationServiceName,
            timeMetricStart = selectMifareMetricsNotSent.timeMetricStart,
            timeMetricResult = selectMifareMetricsNotSent.timeMetricResult,
            cardType = selectMifareMetricsNotSent.cardType,
            cardKeyType = selectMifareMetricsNotSent.cardKeyType,
            removeMode = selectMifareMetricsNotSent.removeMode,
            cid = selectMifareMetricsNotSent.cid,
            operationName = selectMifareMetricsNotSent.operationName,
            terminalServiceResult = selectMifareMetricsNotSent.terminalServiceResult,
            srcBlockNumber = selectMifareMetricsNotSent.srcBlockNumber,
            destBlockNumber = selectMifareMetricsNotSent.destBlockNumber,
            blockNumber = selectMifareMetricsNotSent.blockNumber,
            blockValue = selectMifareMetricsNotSent.blockValue
        )
    }

    /**
     * Field-for-field copy of a selected LED row into LedMetricDto. The start and result columns,
     * which the inserts write separately, arrive here already combined into one row by the query.
     */
    internal fun mapLedDto(selectLedMetricsNotSent: SelectLedMetricToSend): LedMetricDto {
        return LedMetricDto(
            idMetric = selectLedMetricsNotSent.idMetric,
            sendToNewRelic = selectLedMetricsNotSent.sendToNewRelic,
            sendToFirebase = selectLedMetricsNotSent.sendToFirebase,
            appTerminalServiceVersion = selectLedMetricsNotSent.appTerminalServiceVersion,
            timeBindedService = selectLedMetricsNotSent.timeBindedService,
            appBindedVersion = selectLedMetricsNotSent.appBindedVersion,
            appBindedName = selectLedMetricsNotSent.appBindedName,
            appWrapperVersion = selectLedMetricsNotSent.appWrapperVersion,
            terminalServiceCommand = selectLedMetricsNotSent.terminalServiceCommand,
            terminalServiceResult = selectLedMetricsNotSent.terminalServiceResult,
            errorCode = selectLedMetricsNotSent.errorCode,
            message = selectLedMetricsNotSent.message,
            hasErrorDeliver = selectLedMetricsNotSent.hasErrorDeliver,
            busySafeService = selectLedMetricsNotSent.busySafeService,
            durationCommand = selectLedMetricsNotSent.durationCommand,
            timeout = selectLedMetricsNotSent.timeout,
            operationServiceName = selectLedMetricsNotSent.operationServiceName,
            idLedCommand = selectLedMetricsNotSent.idLedCommand,
            timeMetricStart = selectLedMetricsNotSent.timeMetricStart,
            timeMetricResult = selectLedMetricsNotSent.timeMetricResult,
            operationName = selectLedMetricsNotSent.operationName,
            led = selectLedMetricsNotSent.led
        )
    }

    /**
     * Field-for-field copy of a selected beep row into BeepMetricDto. The send flags and
     * durationCommand come only from the query, not from any insert in this class.
     */
    internal fun mapBeepDto(selectBeepMetricsNotSent: SelectBeepMetricToSend): BeepMetricDto {
        return BeepMetricDto(
            idMetric = selectBeepMetricsNotSent.idMetric,
            sendToNewRelic = selectBeepMetricsNotSent.sendToNewRelic,
            sendToFirebase = selectBeepMetricsNotSent.sendToFirebase,
            appTerminalServiceVersion = selectBeepMetricsNotSent.appTerminalServiceVersion,
            timeBindedService = selectBeepMetricsNotSent.timeBindedService,
            appBindedVersion = selectBeepMetricsNotSent.appBindedVersion,
            appBindedName = selectBeepMetricsNotSent.appBindedName,
            appWrapperVersion = selectBeepMetricsNotSent.appWrapperVersion,
            terminalServiceCommand = selectBeepMetricsNotSent.terminalServiceCommand,
            terminalServiceResult = selectBeepMetricsNotSent.terminalServiceResult,
            errorCode = selectBeepMetricsNotSent.errorCode,
            message = selectBeepMetricsNotSent.message,
            hasErrorDeliver = selectBeepMetricsNotSent.hasErrorDeliver,
            busySafeService = selectBeepMetricsNotSent.busySafeService,
            durationCommand = selectBeepMetricsNotSent.durationCommand,
            idBeepCommand = selectBeepMetricsNotSent.idBeepCommand,
            timeout = selectBeepMetricsNotSent.timeout,
            operationServiceName = selectBeepMetricsNotSent.operationServiceName,
            timeMetricStart = selectBeepMetricsNotSent.timeMetricStart,
            timeMetricResult = selectBeepMetricsNotSent.timeMetricResult,
            operationName = selectBeepMetricsNotSent.operationName,
            beepFrequency = selectBeepMetricsNotSent.beepFrequency,
            beepDuration = selectBeepMetricsNotSent.beepDuration
        )
    }

    /**
     * Field-for-field copy of a selected printer row into PrinterMetricDto. This includes the
     * printer-specific columns and the generic terminalServiceResult.
     */
    internal fun mapPrinterDto(selectPrinterMetricsNotSent: SelectPrinterMetricToSend): PrinterMetricDto {
        return PrinterMetricDto(
            idMetric = selectPrinterMetricsNotSent.idMetric,
            sendToNewRelic = selectPrinterMetricsNotSent.sendToNewRelic,
            sendToFirebase = selectPrinterMetricsNotSent.sendToFirebase,
            appTerminalServiceVersion = selectPrinterMetricsNotSent.appTerminalServiceVersion,
            timeBindedService = selectPrinterMetricsNotSent.timeBindedService,
            appBindedVersion = selectPrinterMetricsNotSent.appBindedVersion,
            appBindedName = selectPrinterMetricsNotSent.appBindedName,
            appWrapperVersion = selectPrinterMetricsNotSent.appWrapperVersion,
            terminalServiceCommand = selectPrinterMetricsNotSent.terminalServiceCommand,
            terminalServiceResult = selectPrinterMetricsNotSent.terminalServiceResult,
            errorCode = selectPrinterMetricsNotSent.errorCode,
            message = selectPrinterMetricsNotSent.message,
            hasErrorDeliver = selectPrinterMetricsNotSent.hasErrorDeliver,
            busySafeService = selectPrinterMetricsNotSent.busySafeService,
            durationCommand = selectPrinterMetricsNotSent.durationCommand,
            idPrinterCommand = selectPrinterMetricsNotSent.idPrinterCommand,
            printerPath = selectPrinterMetricsNotSent.printerPath,
            operationServiceName = selectPrinterMetricsNotSent.operationServiceName,
            timeMetricStart = selectPrinterMetricsNotSent.timeMetricStart,
            timeMetricResult = selectPrinterMetricsNotSent.timeMetricResult,
            operationName = selectPrinterMetricsNotSent.operationName,
            printerResult = selectPrinterMetricsNotSent.printerResult,
            printerMessage = selectPrinterMetricsNotSent.printerMessage,
            printerErrorCode = selectPrinterMetricsNotSent.printerErrorCode,
            printerStep = selectPrinterMetricsNotSent.printerStep,
            fileSize = selectPrinterMetricsNotSent.fileSize
        )
    }

    /**
     * Runs the Mifare cleanup query as a single statement. Which rows it removes is decided by
     * that query, and any database error propagates to the caller.
     */
    fun removeMifareIncompleteMetrics() {
        mifareQueries.clearIncompleteMetricMifare()
    }

    /**
     * Beep cleanup. It has the same single-statement behaviour as the Mifare one and no error
     * handling.
     */
    fun removeBeepIncompleteMetrics() {
        beepQueries.clearIncompleteMetricBeep()
    }

    /**
     * LED cleanup. It is not caught or wrapped in a transaction.
     */
    fun removeLedIncompleteMetrics() {
        ledQueries.clearIncompleteMetricLed()
    }

    /**
     * Printer cleanup. Like the other three, it runs independently of the other kinds' tables.
     */
    fun removePrinterIncompleteMetrics() {
        printerQueries.clearIncompleteMetricPrinter()
    }
}
