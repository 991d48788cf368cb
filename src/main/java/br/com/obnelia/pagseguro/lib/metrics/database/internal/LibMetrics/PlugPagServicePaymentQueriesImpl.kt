/*
 * Stores per-payment metric rows in SQLite through a SqlDriver and reads them back as typed
 * values. Each insert method writes at most one row for an idPayment into one table. Each select
 * method returns a Query that runs its SQL when executed and maps the cursor columns by position.
 * The four copy-on-write lists hold the Query objects that listen to each select. After its
 * statement, every insert calls notifyQueries with the lists whose results that write can change.
 * selectPaymentMetricsToSend joins several tables into one wide record per payment, so a payment
 * appears there only after its data, start, result and terminal-error rows all exist.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal.LibMetrics

import br.com.obnelia.pagseguro.lib.metrics.database.internal.PlugPagServicePaymentQueries
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectPaymentMetricsToSend
import br.com.obnelia.pagseguro.lib.metrics.database.internal.TablePaymentMetricStep
import br.com.obnelia.pagseguro.lib.metrics.database.internal.TablePaymentMetricUpdate
import br.com.obnelia.pagseguro.lib.metrics.type.MetricType
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Keeps the database, which it uses for the metricType adapter and for the shared query lists it
 * notifies, and the driver that runs every statement. TransacterImpl provides notifyQueries and
 * transaction support on that same driver.
 */
internal class PlugPagServicePaymentQueriesImpl(
  private val database: EventMetricDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), PlugPagServicePaymentQueries {
  /**
   * Holds the listening Query objects of selectLastRowIdFromPaymentMetricData. Only
   * insertPaymentMetricData notifies this list. Because the list is copy-on-write, notifying can
   * iterate over it while listeners are being added or removed.
   */
  internal val selectLastRowIdFromPaymentMetricData: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Holds the listening queries of selectUpdateMetricsByIdPayment. Only insertPaymentMetricUpdate
   * notifies it, because no other insert here writes TablePaymentMetricUpdate.
   */
  internal val selectUpdateMetricsByIdPayment: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Holds the listening queries of selectStepsMetricsByIdPayment. Only insertPaymentMetricStep
   * notifies it.
   */
  internal val selectStepsMetricsByIdPayment: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Holds the listening queries of selectPaymentMetricsToSend. Every insert except
   * insertPaymentMetricStep notifies it, because the step table is the only table written here
   * that the send query does not read.
   */
  internal val selectPaymentMetricsToSend: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Reads SQLite's last_insert_rowid(), which is the rowid of the most recent successful insert on
   * the connection into any table, not a value stored in TablePaymentMetricData. The FROM clause
   * with LIMIT 1 only makes exactly one row come back when that table has rows. When the table is
   * empty the query yields no rows at all. The !! assumes the value is never NULL.
   */
  public override fun selectLastRowIdFromPaymentMetricData(): Query<Long> =
      Query(-1_461_312_902, selectLastRowIdFromPaymentMetricData, driver, "PlugPagServicePayment.sq",
      "selectLastRowIdFromPaymentMetricData",
      "SELECT last_insert_rowid() FROM TablePaymentMetricData LIMIT 1") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Query subclass that stores idPayment and binds it on each execute(), so every re-run after a
   * notification uses the same id. It passes the selectUpdateMetricsByIdPayment list to Query,
   * which is how inserts into the update table reach it.
   */
  private inner class SelectUpdateMetricsByIdPaymentQuery<out T : Any>(
    public val idPayment: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectUpdateMetricsByIdPayment, mapper) {
    /**
     * The trailing 1 is the parameter count for the single ? marker. The SQL has no ORDER BY, so
     * callers must not rely on the order of update rows.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(1_730_533_181,
        "SELECT * FROM TablePaymentMetricUpdate WHERE idPayment = ?", 1) {
      bindString(1, idPayment)
    }

    public override fun toString(): String = "PlugPagServicePayment.sq:selectUpdateMetricsByIdPayment"
  }

  /**
   * Maps SELECT * by position, so indexes 0 to 9 must follow the table's column order exactly.
   * idUpdateMetric and idPayment are read with !! as never null. eventCode, result and printerStep
   * come back as Long and are narrowed with toInt(), and a null stays null. A stored value outside
   * the Int range would be truncated by toInt().
   */
  public override fun <T : Any> selectUpdateMetricsByIdPayment(idPayment: String, mapper: (
    idUpdateMetric: Long,
    idPayment: String,
    action: String?,
    eventCode: Int?,
    message: String?,
    result: Int?,
    printerStep: Int?,
    errorCode: String?,
    errorMessage: String?,
    timeMetricUpdate: Long?
  ) -> T): Query<T> = SelectUpdateMetricsByIdPaymentQuery(idPayment) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getLong(3)?.toInt(),
      cursor.getString(4),
      cursor.getLong(5)?.toInt(),
      cursor.getLong(6)?.toInt(),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9)
    )
  }

  /**
   * Convenience overload that builds a TablePaymentMetricUpdate row object. The lambda's second
   * parameter is called idPayment_ so that it does not shadow the method's own idPayment argument;
   * both hold the same value.
   */
  public override fun selectUpdateMetricsByIdPayment(idPayment: String):
      Query<TablePaymentMetricUpdate> = selectUpdateMetricsByIdPayment(idPayment) { idUpdateMetric,
      idPayment_, action, eventCode, message, result, printerStep, errorCode, errorMessage,
      timeMetricUpdate ->
    TablePaymentMetricUpdate(
      idUpdateMetric,
      idPayment_,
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

  /**
   * Same pattern as the update query, bound to the step table and registered in the
   * selectStepsMetricsByIdPayment list.
   */
  private inner class SelectStepsMetricsByIdPaymentQuery<out T : Any>(
    public val idPayment: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectStepsMetricsByIdPayment, mapper) {
    /**
     * Binds idPayment as the only parameter. Without ORDER BY, steps are returned in whatever
     * order SQLite produces.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(58_511_029,
        "SELECT * FROM TablePaymentMetricStep WHERE idPayment = ?", 1) {
      bindString(1, idPayment)
    }

    public override fun toString(): String = "PlugPagServicePayment.sq:selectStepsMetricsByIdPayment"
  }

  /**
   * Columns 0 to 3 must match the step table order: idStepMetric and idPayment are required
   * non-null, transactionStep and timeMetricStep may be null.
   */
  public override fun <T : Any> selectStepsMetricsByIdPayment(idPayment: String, mapper: (
    idStepMetric: Long,
    idPayment: String,
    transactionStep: String?,
    timeMetricStep: Long?
  ) -> T): Query<T> = SelectStepsMetricsByIdPaymentQuery(idPayment) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getLong(3)
    )
  }

  /**
   * Builds TablePaymentMetricStep objects. idPayment_ avoids shadowing the argument, as in the
   * update overload.
   */
  public override fun selectStepsMetricsByIdPayment(idPayment: String):
      Query<TablePaymentMetricStep> = selectStepsMetricsByIdPayment(idPayment) { idStepMetric,
      idPayment_, transactionStep, timeMetricStep ->
    TablePaymentMetricStep(
      idStepMetric,
      idPayment_,
      transactionStep,
      timeMetricStep
    )
  }

  /**
   * Returns one wide row per payment that is ready to send. It keeps TableMetricData rows of type
   * PPS_PAYMENT that are flagged for at least one sink, and only if metricTime, divided by 1000
   * into Unix seconds, is at least five minutes before now. For example, 600000 becomes 600
   * seconds. Start, result and terminal-error rows are inner-joined, so a payment missing any of
   * them is left out. Print and polling rows are left-joined, so their columns, including their
   * idPayment copies at 81 and 93, may be null. Six derived durations follow the table columns at
   * positions 100 to 105.
   */
  public override fun <T : Any> selectPaymentMetricsToSend(mapper: (
    idMetric: Long,
    metricType: MetricType,
    sendToFirebase: Boolean,
    sendToNewRelic: Boolean,
    metricTime: Long?,
    idPayment: String,
    idMetric_: Long,
    idPayment_: String,
    type: Int?,
    amount: Int?,
    installmentType: Int?,
    installments: Int?,
    userReference: String?,
    printReceipt: Boolean?,
    printerDialogMaxTimeShowPopUp: Int?,
    paymentCarne: Boolean?,
    timeMetricStart: Long?,
    appPlugPagServiceVersion: String?,
    appBindedVersion: String?,
    appBindedName: String?,
    runningCommand: Int?,
    appWrapperVersion: String?,
    appName: String?,
    appVersion: String?,
    idPayment__: String,
    amountTransactionResult: String?,
    originalAmount: Int?,
    cardApplication: String?,
    cardBrand: String?,
    date: String?,
    message: String?,
    terminalSn: String?,
    time: String?,
    transactionCode: String?,
    transactionId: String?,
    userReferenceTransactionResult: String?,
    carrierName: String?,
    paymentType: String?,
    installmentsTransactionResult: String?,
    errorCode: String?,
    result: Int?,
    readerModel: String?,
    cardHolderNameExt: String?,
    cardHolder: String?,
    cardBin: String?,
    accountBalance: String?,
    cardHolderName: String?,
    hostNsu: String?,
    label: String?,
    nsu: String?,
    autoCode: String?,
    buyerName: String?,
    appIdentification: String?,
    cardHash: String?,
    typeTransaction: String?,
    preAutoDueDate: String?,
    partialPayPartiallyAuthorizedAmount: String?,
    partialPayRemainingAmount: String?,
    timeMetricResult: Long?,
    idPayment___: String,
    batteryLevel: Double?,
    hsmKeyExchanged: Int?,
    idSimCard: String?,
    nsuTerminal: String?,
    operatorName: String?,
    captureMode: String?,
    tcpCommState: String?,
    modemConnState: String?,
    connChannel: String?,
    ppError: Int?,
    aError: Int?,
    bcError: Int?,
    bcFunc: String?,
    linuxError: Int?,
    libSwitchError: Int?,
    switchError: Int?,
    mobileError: Int?,
    acquirerError: Int?,
    terminalKeyIndex: String?,
    terminalKey: String?,
    timeMetricTerminalError: Long?,
    idPayment____: String?,
    printerResult: Int?,
    printerErrorMessage: String?,
    printerErrorCode: String?,
    resultEstablishment: Int?,
    errorCodeEstablishment: String?,
    errorMessageEstablishment: String?,
    ppPhoneNumber: String?,
    receiptOption: String?,
    prePrinterFailed: Boolean?,
    prePrinterEnabled: Boolean?,
    timeMetricPrint: Long?,
    idPayment_____: String?,
    pollingInitialDelay: Int?,
    pollingInterval: Int?,
    pollingDisplayTimeout: Int?,
    pollingLoopTime: Int?,
    pollingResultMessage: String?,
    timeMetricPooling: Long?,
    timeTransaction: Long?,
    timeStartToWaitCard: Long?,
    timeWaitCardToVerifiedCard: Long?,
    timeStartToVerifiedPassword: Long?,
    timeStartToTransactionFinish: Long?,
    timeCardRemovedToVerifiedCard: Long?
  ) -> T): Query<T> = Query(-2_028_666_397, selectPaymentMetricsToSend, driver, "PlugPagServicePayment.sq",
      "selectPaymentMetricsToSend",
      """
      |SELECT
      |    *,
      |    (SELECT result.timeMetricResult - start.timeMetricStart) AS "timeTransaction",
      |
      |    ((SELECT MIN(timeMetricUpdate)
      |           FROM TablePaymentMetricUpdate AS metricUpdate
      |           WHERE idPayment = TablePaymentMetricData.idPayment AND metricUpdate.eventCode = 0) -  start.timeMetricStart) AS "timeStartToWaitCard",
      |
      |    ((SELECT MIN(timeMetricUpdate)
      |           FROM TablePaymentMetricUpdate AS metricUpdate
      |           WHERE idPayment = TablePaymentMetricData.idPayment AND metricUpdate.eventCode = 1) -
      |    (SELECT MIN(timeMetricUpdate)
      |           FROM TablePaymentMetricUpdate AS metricUpdate
      |           WHERE idPayment = TablePaymentMetricData.idPayment AND metricUpdate.eventCode = 0)) AS 'timeWaitCardToVerifiedCard',
      |
      |    ((SELECT MAX(timeMetricUpdate)
      |           FROM TablePaymentMetricUpdate AS metricUpdate
      |           WHERE idPayment = TablePaymentMetricData.idPayment AND metricUpdate.eventCode = 3) - start.timeMetricStart) AS 'timeStartToVerifiedPassword',
      |
      |    ((SELECT MIN(timeMetricUpdate)
      |           FROM TablePaymentMetricUpdate AS metricUpdate
      |           WHERE idPayment = TablePaymentMetricData.idPayment AND (metricUpdate.eventCode = 18 OR metricUpdate.eventCode = 19)) - start.timeMetricStart) AS 'timeStartToTransactionFinish',
      |
      |    ((SELECT MIN(timeMetricUpdate)
      |           FROM TablePaymentMetricUpdate AS metricUpdate
      |           WHERE idPayment = TablePaymentMetricData.idPayment AND metricUpdate.eventCode = 4) -
      |    (SELECT MIN(timeMetricUpdate)
      |           FROM TablePaymentMetricUpdate AS metricUpdate
      |           WHERE idPayment = TablePaymentMetricData.idPayment AND metricUpdate.eventCode = 1)) AS 'timeCardRemovedToVerifiedCard'
      |
      |FROM TableMetricData
      |INNER JOIN TablePaymentMetricData
      |    ON TablePaymentMetricData.idMetric = TableMetricData.idMetric
      |INNER JOIN TablePaymentMetricStart AS start
      |    ON start.idPayment = TablePaymentMetricData.idPayment
      |INNER JOIN TablePaymentMetricResult AS result
      |    ON result.idPayment = TablePaymentMetricData.idPayment
      |INNER JOIN TablePaymentMetricTerminalError AS termError
      |    ON termError.idPayment = TablePaymentMetricData.idPayment
      |LEFT JOIN TablePaymentMetricPrint AS print
      |    ON print.idPayment = TablePaymentMetricData.idPayment
      |LEFT JOIN TablePaymentMetricPolling AS polling
      |    ON polling.idPayment = TablePaymentMetricData.idPayment
      |WHERE TableMetricData.metricType = "PPS_PAYMENT"
      |    AND (TableMetricData.sendToFirebase = 1 OR TableMetricData.sendToNewRelic = 1)
      |    AND datetime(TableMetricData.metricTime/1000, 'unixepoch') <= datetime('now', '-5 minutes')
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      database.tableMetricDataAdapter.metricTypeAdapter.decode(cursor.getString(1)!!),
      cursor.getLong(2)!! == 1L,
      cursor.getLong(3)!! == 1L,
      cursor.getLong(4),
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8)?.toInt(),
      cursor.getLong(9)?.toInt(),
      cursor.getLong(10)?.toInt(),
      cursor.getLong(11)?.toInt(),
      cursor.getString(12),
      cursor.getLong(13)?.let { it == 1L },
      cursor.getLong(14)?.toInt(),
      cursor.getLong(15)?.let { it == 1L },
      cursor.getLong(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getLong(20)?.toInt(),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23),
      cursor.getString(24)!!,
      cursor.getString(25),
      cursor.getLong(26)?.toInt(),
      cursor.getString(27),
      cursor.getString(28),
      cursor.getString(29),
      cursor.getString(30),
      cursor.getString(31),
      cursor.getString(32),
      cursor.getString(33),
      cursor.getString(34),
      cursor.getString(35),
      cursor.getString(36),
      cursor.getString(37),
      cursor.getString(38),
      cursor.getString(39),
      cursor.getLong(40)?.toInt(),
      cursor.getString(41),
      cursor.getString(42),
      cursor.getString(43),
      cursor.getString(44),
      cursor.getString(45),
      cursor.getString(46),
      cursor.getString(47),
      cursor.getString(48),
      cursor.getString(49),
      cursor.getString(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getString(53),
      cursor.getString(54),
      cursor.getString(55),
      cursor.getString(56),
      cursor.getString(57),
      cursor.getLong(58),
      cursor.getString(59)!!,
      cursor.getDouble(60),
      cursor.getLong(61)?.toInt(),
      cursor.getString(62),
      cursor.getString(63),
      cursor.getString(64),
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getString(68),
      cursor.getLong(69)?.toInt(),
      cursor.getLong(70)?.toInt(),
      cursor.getLong(71)?.toInt(),
      cursor.getString(72),
      cursor.getLong(73)?.toInt(),
      cursor.getLong(74)?.toInt(),
      cursor.getLong(75)?.toInt(),
      cursor.getLong(76)?.toInt(),
      cursor.getLong(77)?.toInt(),
      cursor.getString(78),
      cursor.getString(79),
      cursor.getLong(80),
      cursor.getString(81),
      cursor.getLong(82)?.toInt(),
      cursor.getString(83),
      cursor.getString(84),
      cursor.getLong(85)?.toInt(),
      cursor.getString(86),
      cursor.getString(87),
      cursor.getString(88),
      cursor.getString(89),
      cursor.getLong(90)?.let { it == 1L },
      cursor.getLong(91)?.let { it == 1L },
      cursor.getLong(92),
      cursor.getString(93),
      cursor.getLong(94)?.toInt(),
      cursor.getLong(95)?.toInt(),
      cursor.getLong(96)?.toInt(),
      cursor.getLong(97)?.toInt(),
      cursor.getString(98),
      cursor.getLong(99),
      cursor.getLong(100),
      cursor.getLong(101),
      cursor.getLong(102),
      cursor.getLong(103),
      cursor.getLong(104),
      cursor.getLong(105)
    )
  }

  /**
   * Builds SelectPaymentMetricsToSend positionally from all 106 columns. Worked example: with
   * timeMetricStart 1000 and timeMetricResult 4500, timeTransaction is 3500. If the earliest
   * update with eventCode 0 is at 1800 and the earliest with eventCode 1 is at 2600,
   * timeStartToWaitCard is 800 and timeWaitCardToVerifiedCard is also 800.
   * timeStartToVerifiedPassword uses the latest eventCode 3 update rather than the earliest.
   * timeStartToTransactionFinish uses the earliest update with eventCode 18 or 19. If an update is
   * missing, its subquery is NULL and the duration comes back as null.
   */
  public override fun selectPaymentMetricsToSend(): Query<SelectPaymentMetricsToSend> =
      selectPaymentMetricsToSend { idMetric, metricType, sendToFirebase, sendToNewRelic, metricTime,
      idPayment, idMetric_, idPayment_, type, amount, installmentType, installments, userReference,
      printReceipt, printerDialogMaxTimeShowPopUp, paymentCarne, timeMetricStart,
      appPlugPagServiceVersion, appBindedVersion, appBindedName, runningCommand, appWrapperVersion,
      appName, appVersion, idPayment__, amountTransactionResult, originalAmount, cardApplication,
      cardBrand, date, message, terminalSn, time, transactionCode, transactionId,
      userReferenceTransactionResult, carrierName, paymentType, installmentsTransactionResult,
      errorCode, result, readerModel, cardHolderNameExt, cardHolder, cardBin, accountBalance,
      cardHolderName, hostNsu, label, nsu, autoCode, buyerName, appIdentification, cardHash,
      typeTransaction, preAutoDueDate, partialPayPartiallyAuthorizedAmount,
      partialPayRemainingAmount, timeMetricResult, idPayment___, batteryLevel, hsmKeyExchanged,
      idSimCard, nsuTerminal, operatorName, captureMode, tcpCommState, modemConnState, connChannel,
      ppError, aError, bcError, bcFunc, linuxError, libSwitchError, switchError, mobileError,
      acquirerError, terminalKeyIndex, terminalKey, timeMetricTerminalError, idPayment____,
      printerResult, printerErrorMessage, printerErrorCode, resultEstablishment,
      errorCodeEstablishment, errorMessageEstablishment, ppPhoneNumber, receiptOption,
      prePrinterFailed, prePrinterEnabled, timeMetricPrint, idPayment_____, pollingInitialDelay,
      pollingInterval, pollingDisplayTimeout, pollingLoopTime, pollingResultMessage,
      timeMetricPooling, timeTransaction, timeStartToWaitCard, timeWaitCardToVerifiedCard,
      timeStartToVerifiedPassword, timeStartToTransactionFinish, timeCardRemovedToVerifiedCard ->
    SelectPaymentMetricsToSend(
      idMetric,
      metricType,
      sendToFirebase,
      sendToNewRelic,
      metricTime,
      idPayment,
      idMetric_,
      idPayment_,
      type,
      amount,
      installmentType,
      installments,
      userReference,
      printReceipt,
      printerDialogMaxTimeShowPopUp,
      paymentCarne,
      timeMetricStart,
      appPlugPagServiceVersion,
      appBindedVersion,
      appBindedName,
      runningCommand,
      appWrapperVersion,
      appName,
      appVersion,
      idPayment__,
      amountTransactionResult,
      originalAmount,
      cardApplication,
      cardBrand,
      date,
      message,
      terminalSn,
      time,
      transactionCode,
      transactionId,
      userReferenceTransactionResult,
      carrierName,
      paymentType,
      installmentsTransactionResult,
      errorCode,
      result,
      readerModel,
      cardHolderNameExt,
      cardHolder,
      cardBin,
      accountBalance,
      cardHolderName,
      hostNsu,
      label,
      nsu,
      autoCode,
      buyerName,
      appIdentification,
      cardHash,
      typeTransaction,
      preAutoDueDate,
      partialPayPartiallyAuthorizedAmount,
      partialPayRemainingAmount,
      timeMetricResult,
      idPayment___,
      batteryLevel,
      hsmKeyExchanged,
      idSimCard,
      nsuTerminal,
      operatorName,
      captureMode,
      tcpCommState,
      modemConnState,
      connChannel,
      ppError,
      aError,
      bcError,
      bcFunc,
      linuxError,
      libSwitchError,
      switchError,
      mobileError,
      acquirerError,
      terminalKeyIndex,
      terminalKey,
      timeMetricTerminalError,
      idPayment____,
      printerResult,
      printerErrorMessage,
      printerErrorCode,
      resultEstablishment,
      errorCodeEstablishment,
      errorMessageEstablishment,
      ppPhoneNumber,
      receiptOption,
      prePrinterFailed,
      prePrinterEnabled,
      timeMetricPrint,
      idPayment_____,
      pollingInitialDelay,
      pollingInterval,
      pollingDisplayTimeout,
      pollingLoopTime,
      pollingResultMessage,
      timeMetricPooling,
      timeTransaction,
      timeStartToWaitCard,
      timeWaitCardToVerifiedCard,
      timeStartToVerifiedPassword,
      timeStartToTransactionFinish,
      timeCardRemovedToVerifiedCard
    )
  }

  /**
   * Links a payment id to an existing metric row, which is the join that
   * selectPaymentMetricsToSend starts from. OR IGNORE skips a row that conflicts with the table's
   * constraints without raising an error, so the earlier link stays. In that case SQLite also
   * leaves last_insert_rowid unchanged.
   */
  public override fun insertPaymentMetricData(idPayment: String, idMetric: Long): Unit {
    driver.execute(326_581_216, """
        |INSERT OR IGNORE
        |INTO TablePaymentMetricData (idPayment, idMetric)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
      bindString(1, idPayment)
      bindLong(2, idMetric)
    }
    // Notifies both the send query and the last-row-id query, since this one insert can change the
    // results of both.
    notifyQueries(326_581_216) {
      database.plugPagServicePaymentQueries.selectPaymentMetricsToSend +
          database.plugPagServicePaymentQueries.selectLastRowIdFromPaymentMetricData
    }
  }

  /**
   * Writes the print outcome for a payment. This table is left-joined in
   * selectPaymentMetricsToSend, so a payment is still sent when this method is never called; its
   * print columns are then null.
   */
  public override fun insertPaymentMetricPrint(
    idPayment: String,
    printerResult: Int?,
    printerErrorMessage: String?,
    printerErrorCode: String?,
    resultEstablishment: Int?,
    errorCodeEstablishment: String?,
    errorMessageEstablishment: String?,
    ppPhoneNumber: String?,
    receiptOption: String?,
    prePrinterFailed: Boolean?,
    prePrinterEnabled: Boolean?,
    timeMetricPrint: Long?
  ): Unit {
    // The 12 passed with the SQL is the parameter count. It must equal the number of ? markers and
    // the bind calls below, which follow the column list order.
    driver.execute(1_545_661_751, """
        |INSERT OR IGNORE
        |INTO TablePaymentMetricPrint (
        |    idPayment, printerResult,printerErrorMessage, printerErrorCode,
        |    resultEstablishment, errorCodeEstablishment, errorMessageEstablishment,
        |    ppPhoneNumber, receiptOption, prePrinterFailed, prePrinterEnabled,
        |    timeMetricPrint
        |) VALUES (?, ?,?, ?, ?,
        |    ?, ?,?, ?,
        |    ?, ?,?)
        """.trimMargin(), 12) {
      bindString(1, idPayment)
      // Nullable Ints are widened with toLong(), and a null binds SQL NULL.
      bindLong(2, printerResult?.toLong())
      bindString(3, printerErrorMessage)
      bindString(4, printerErrorCode)
      bindLong(5, resultEstablishment?.toLong())
      bindString(6, errorCodeEstablishment)
      bindString(7, errorMessageEstablishment)
      bindString(8, ppPhoneNumber)
      bindString(9, receiptOption)
      // Booleans are stored as 1 or 0, and null stays NULL. The send query reads them back as
      // value == 1L, so any other stored number would read as false.
      bindLong(10, prePrinterFailed?.let { if (it) 1L else 0L })
      bindLong(11, prePrinterEnabled?.let { if (it) 1L else 0L })
      bindLong(12, timeMetricPrint)
    }
    // Only the send query reads the print table, so it is the only list notified.
    notifyQueries(1_545_661_751) { database.plugPagServicePaymentQueries.selectPaymentMetricsToSend
    }
  }

  /**
   * Writes the transaction result for a payment. This row is inner-joined in the send query, and
   * its timeMetricResult is the end point of timeTransaction.
   */
  public override fun insertPaymentMetricResult(
    idPayment: String,
    amountTransactionResult: String?,
    originalAmount: Int?,
    cardApplication: String?,
    cardBrand: String?,
    date: String?,
    message: String?,
    terminalSn: String?,
    time: String?,
    transactionCode: String?,
    transactionId: String?,
    userReferenceTransactionResult: String?,
    carrierName: String?,
    paymentType: String?,
    installmentsTransactionResult: String?,
    errorCode: String?,
    result: Int?,
    readerModel: String?,
    cardHolderNameExt: String?,
    cardHolder: String?,
    cardBin: String?,
    accountBalance: String?,
    cardHolderName: String?,
    hostNsu: String?,
    label: String?,
    nsu: String?,
    autoCode: String?,
    buyerName: String?,
    appIdentification: String?,
    cardHash: String?,
    typeTransaction: String?,
    preAutoDueDate: String?,
    partialPayPartiallyAuthorizedAmount: String?,
    partialPayRemainingAmount: String?,
    timeMetricResult: Long?
  ): Unit {
    // Binds 35 parameters in column-list order. Adding a column means changing the list, the
    // markers, this count and the binds together.
    driver.execute(716_431_059, """
        |INSERT OR IGNORE
        |INTO TablePaymentMetricResult (
        |    idPayment, amountTransactionResult, originalAmount,
        |    cardApplication, cardBrand, date, message, terminalSn,
        |    time, transactionCode, transactionId,
        |    userReferenceTransactionResult, carrierName, paymentType,
        |    installmentsTransactionResult, errorCode, result,
        |    readerModel, cardHolderNameExt, cardHolder, cardBin,
        |    accountBalance, cardHolderName, hostNsu, label, nsu,
        |    autoCode, buyerName, appIdentification, cardHash,
        |    typeTransaction, preAutoDueDate, partialPayPartiallyAuthorizedAmount,
        |    partialPayRemainingAmount, timeMetricResult
        |) VALUES (?, ?, ?,
        |    ?, ?, ?, ?, ?,
        |    ?, ?, ?,
        |    ?, ?, ?,
        |    ?, ?, ?,
        |    ?, ?, ?, ?,
        |    ?, ?, ?, ?, ?,
        |    ?, ?, ?, ?,
        |    ?, ?, ?,
        |    ?, ?)
        """.trimMargin(), 35) {
      bindString(1, idPayment)
      bindString(2, amountTransactionResult)
      // originalAmount and result are the only Int columns here and timeMetricResult the only
      // Long; every other value binds as a string.
      bindLong(3, originalAmount?.toLong())
      bindString(4, cardApplication)
      bindString(5, cardBrand)
      bindString(6, date)
      bindString(7, message)
      bindString(8, terminalSn)
      bindString(9, time)
      bindString(10, transactionCode)
      bindString(11, transactionId)
      bindString(12, userReferenceTransactionResult)
      bindString(13, carrierName)
      bindString(14, paymentType)
      bindString(15, installmentsTransactionResult)
      bindString(16, errorCode)
      bindLong(17, result?.toLong())
      bindString(18, readerModel)
      bindString(19, cardHolderNameExt)
      bindString(20, cardHolder)
      bindString(21, cardBin)
      bindString(22, accountBalance)
      bindString(23, cardHolderName)
      bindString(24, hostNsu)
      bindString(25, label)
      bindString(26, nsu)
      bindString(27, autoCode)
      bindString(28, buyerName)
      bindString(29, appIdentification)
      bindString(30, cardHash)
      bindString(31, typeTransaction)
      bindString(32, preAutoDueDate)
      bindString(33, partialPayPartiallyAuthorizedAmount)
      bindString(34, partialPayRemainingAmount)
      bindLong(35, timeMetricResult)
    }
    // A new result row can make a payment complete for the send query, so its listeners are
    // re-notified.
    notifyQueries(716_431_059) { database.plugPagServicePaymentQueries.selectPaymentMetricsToSend
    }
  }

  /**
   * Writes the start of a payment. Its timeMetricStart is the base that timeTransaction and three
   * other derived durations in selectPaymentMetricsToSend subtract from.
   */
  public override fun insertPaymentMetricStart(
    idPayment: String,
    type: Int?,
    amount: Int?,
    installmentType: Int?,
    installments: Int?,
    userReference: String?,
    printReceipt: Boolean?,
    printerDialogMaxTimeShowPopUp: Int?,
    paymentCarne: Boolean?,
    timeMetricStart: Long?,
    appPlugPagServiceVersion: String?,
    appBindedVersion: String?,
    appBindedName: String?,
    runningCommand: Int?,
    appWrapperVersion: String?,
    appName: String?,
    appVersion: String?
  ): Unit {
    // Binds 17 parameters. As with the other OR IGNORE inserts, a conflicting second start row for
    // the same payment is dropped and the first is kept.
    driver.execute(1_548_484_332, """
        |INSERT OR IGNORE
        |INTO TablePaymentMetricStart (
        |    idPayment, type, amount, installmentType,
        |    installments, userReference, printReceipt,
        |    printerDialogMaxTimeShowPopUp, paymentCarne,
        |    timeMetricStart, appPlugPagServiceVersion,
        |    appBindedVersion, appBindedName, runningCommand,
        |    appWrapperVersion, appName, appVersion
        |) VALUES (
        |    ?, ?, ?,?, ?, ?,?,
        |    ?, ?, ?, ?,
        |    ?, ?, ?, ?,?, ?)
        """.trimMargin(), 17) {
      bindString(1, idPayment)
      bindLong(2, type?.toLong())
      bindLong(3, amount?.toLong())
      bindLong(4, installmentType?.toLong())
      bindLong(5, installments?.toLong())
      bindString(6, userReference)
      // printReceipt and paymentCarne use the same 1/0/NULL encoding, decoded at positions 13 and
      // 15 of the send query.
      bindLong(7, printReceipt?.let { if (it) 1L else 0L })
      bindLong(8, printerDialogMaxTimeShowPopUp?.toLong())
      bindLong(9, paymentCarne?.let { if (it) 1L else 0L })
      bindLong(10, timeMetricStart)
      bindString(11, appPlugPagServiceVersion)
      bindString(12, appBindedVersion)
      bindString(13, appBindedName)
      bindLong(14, runningCommand?.toLong())
      bindString(15, appWrapperVersion)
      bindString(16, appName)
      bindString(17, appVersion)
    }
    // Only the send query joins the start table.
    notifyQueries(1_548_484_332) {
        database.plugPagServicePaymentQueries.selectPaymentMetricsToSend }
  }

  /**
   * Writes one step of a payment. idStepMetric may be null, and is then bound as SQL NULL.
   */
  public override fun insertPaymentMetricStep(
    idStepMetric: Long?,
    idPayment: String,
    transactionStep: String?,
    timeMetricStep: Long?
  ): Unit {
    driver.execute(327_045_890, """
        |INSERT OR IGNORE
        |INTO TablePaymentMetricStep (idStepMetric, idPayment, transactionStep, timeMetricStep)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
      // The key comes first here, unlike the other inserts, which start with idPayment.
      bindLong(1, idStepMetric)
      bindString(2, idPayment)
      bindString(3, transactionStep)
      bindLong(4, timeMetricStep)
    }
    // Notifies only the step list, because the send query does not read this table.
    notifyQueries(327_045_890) {
        database.plugPagServicePaymentQueries.selectStepsMetricsByIdPayment }
  }

  /**
   * Writes the terminal state for a payment. Because the send query inner-joins this table, a
   * payment with no row here is never selected for sending.
   */
  public override fun insertPaymentMetricTerminalError(
    idPayment: String,
    batteryLevel: Double?,
    hsmKeyExchanged: Int?,
    idSimCard: String?,
    nsuTerminal: String?,
    operatorName: String?,
    captureMode: String?,
    tcpCommState: String?,
    modemConnState: String?,
    connChannel: String?,
    ppError: Int?,
    aError: Int?,
    bcError: Int?,
    bcFunc: String?,
    linuxError: Int?,
    libSwitchError: Int?,
    switchError: Int?,
    mobileError: Int?,
    acquirerError: Int?,
    terminalKeyIndex: String?,
    terminalKey: String?,
    timeMetricTerminalError: Long?
  ): Unit {
    // Binds 22 parameters in column-list order.
    driver.execute(448_367_990, """
        |INSERT OR IGNORE
        |INTO TablePaymentMetricTerminalError (
        |    idPayment, batteryLevel, hsmKeyExchanged, idSimCard,
        |    nsuTerminal,  operatorName,  captureMode, tcpCommState,
        |    modemConnState, connChannel, ppError, aError, bcError,
        |    bcFunc, linuxError, libSwitchError, switchError, mobileError,
        |    acquirerError, terminalKeyIndex, terminalKey, timeMetricTerminalError
        |) VALUES (?, ?, ?, ?,?, ?,
        |    ?, ?, ?, ?, ?, ?, ?,
        |    ?, ?, ?, ?, ?,?, ?,
        |    ?, ?)
        """.trimMargin(), 22) {
      bindString(1, idPayment)
      // batteryLevel is the only value bound as a double; the send query reads it back with
      // getDouble at position 60.
      bindDouble(2, batteryLevel)
      bindLong(3, hsmKeyExchanged?.toLong())
      bindString(4, idSimCard)
      bindString(5, nsuTerminal)
      bindString(6, operatorName)
      bindString(7, captureMode)
      bindString(8, tcpCommState)
      bindString(9, modemConnState)
      bindString(10, connChannel)
      bindLong(11, ppError?.toLong())
      bindLong(12, aError?.toLong())
      bindLong(13, bcError?.toLong())
      bindString(14, bcFunc)
      bindLong(15, linuxError?.toLong())
      bindLong(16, libSwitchError?.toLong())
      bindLong(17, switchError?.toLong())
      bindLong(18, mobileError?.toLong())
      bindLong(19, acquirerError?.toLong())
      bindString(20, terminalKeyIndex)
      bindString(21, terminalKey)
      bindLong(22, timeMetricTerminalError)
    }
    // Notifies the send query, since this row can complete the joins a payment needs.
    notifyQueries(448_367_990) {
        database.plugPagServicePaymentQueries.selectPaymentMetricsToSend }
  }

  /**
   * Writes one update event for a payment; a payment may have several. Their eventCode and
   * timeMetricUpdate values feed the MIN and MAX subqueries that compute the derived durations in
   * the send query.
   */
  public override fun insertPaymentMetricUpdate(
    idUpdateMetric: Long?,
    idPayment: String,
    action: String?,
    eventCode: Int?,
    message: String?,
    result: Int?,
    printerStep: Int?,
    errorCode: String?,
    errorMessage: String?,
    timeMetricUpdate: Long?
  ): Unit {
    driver.execute(812_011_391, """
        |INSERT OR IGNORE
        |INTO TablePaymentMetricUpdate (
        |    idUpdateMetric, idPayment,action,
        |    eventCode, message, result, printerStep,
        |    errorCode, errorMessage, timeMetricUpdate
        |) VALUES (?, ?, ?,?, ?, ?, ?,
        |    ?, ?, ?)
        """.trimMargin(), 10) {
      // A null idUpdateMetric is bound as SQL NULL.
      bindLong(1, idUpdateMetric)
      bindString(2, idPayment)
      bindString(3, action)
      // eventCode is widened to Long for binding and narrowed back with toInt() when read.
      bindLong(4, eventCode?.toLong())
      bindString(5, message)
      bindLong(6, result?.toLong())
      bindLong(7, printerStep?.toLong())
      bindString(8, errorCode)
      bindString(9, errorMessage)
      bindLong(10, timeMetricUpdate)
    }
    // Notifies both the send query, whose durations depend on update rows, and the per-payment
    // update query.
    notifyQueries(812_011_391) { database.plugPagServicePaymentQueries.selectPaymentMetricsToSend +
        database.plugPagServicePaymentQueries.selectUpdateMetricsByIdPayment
    }
  }

  /**
   * Writes the polling settings and result for a payment. The table is left-joined in the send
   * query, so its columns may come back null.
   */
  public override fun insertPaymentMetricPolling(
    idPayment: String,
    pollingInitialDelay: Int?,
    pollingInterval: Int?,
    pollingDisplayTimeout: Int?,
    pollingLoopTime: Int?,
    pollingResultMessage: String?,
    timeMetricPooling: Long?
  ): Unit {
    // Unlike the other inserts, this uses plain INSERT without OR IGNORE, so a constraint conflict
    // surfaces as an error from the driver instead of being skipped, and notifyQueries below is
    // then not reached.
    driver.execute(-760_925_235, """
        |INSERT INTO TablePaymentMetricPolling (
        |    idPayment, pollingInitialDelay, pollingInterval,
        |    pollingDisplayTimeout, pollingLoopTime,
        |    pollingResultMessage, timeMetricPooling
        |) VALUES (?, ?, ?, ?, ?,
        |?, ?)
        """.trimMargin(), 7) {
      bindString(1, idPayment)
      bindLong(2, pollingInitialDelay?.toLong())
      bindLong(3, pollingInterval?.toLong())
      bindLong(4, pollingDisplayTimeout?.toLong())
      bindLong(5, pollingLoopTime?.toLong())
      bindString(6, pollingResultMessage)
      bindLong(7, timeMetricPooling)
    }
    // Only the send query reads the polling table.
    notifyQueries(-760_925_235) {
        database.plugPagServicePaymentQueries.selectPaymentMetricsToSend }
  }
}
