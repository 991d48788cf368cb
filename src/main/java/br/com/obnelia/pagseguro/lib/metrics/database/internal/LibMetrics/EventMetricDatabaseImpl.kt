/*
 * Implements the metrics database over one SqlDriver and defines the tables it creates. The class
 * builds every query set eagerly at construction and gives each one this instance and the same
 * driver. Schema.create issues the CREATE TABLE statements one at a time. Tables come in families:
 * a Data table links a family id to a TableMetricData row, and Start, Result, Step, Update or
 * event tables hang off that family id. Schema must create the tables before any query set runs a
 * statement.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal.LibMetrics

import br.com.obnelia.pagseguro.lib.metrics.database.internal.EventMetricDatabase
import br.com.obnelia.pagseguro.lib.metrics.database.internal.TableMetricData
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

/**
 * Extends TransacterImpl, so transaction blocks run on the same driver the query sets use, and a
 * transaction opened on this object covers calls made through any set. tableMetricDataAdapter is
 * internal so code in this module can convert metricType between its TEXT column and MetricType.
 */
internal class EventMetricDatabaseImpl(
  driver: SqlDriver,
  internal val tableMetricDataAdapter: TableMetricData.Adapter
) : TransacterImpl(driver), EventMetricDatabase {
  /**
   * Each property is typed as its Impl rather than the interface. Code inside the module sees the
   * concrete set, while callers of EventMetricDatabase see only the interface. The sets are
   * created in declaration order, and every one is created even if it is never used.
   */
  override val analysisResultQueries: AnalysisResultQueriesImpl = AnalysisResultQueriesImpl(this, driver)

  /**
   * Feeds TableInfoSisGenericMetricData and TableInfoSisGenericMetric, which both use
   * idInfoSisGenericMetric as their primary key.
   */
  override val infoSisGenericMetricQueries: InfoSisGenericMetricQueriesImpl = InfoSisGenericMetricQueriesImpl(this, driver)

  /**
   * Works on TableMetricAudit, whose AUTOINCREMENT id lets identical tool, event and date triples
   * coexist; the report select counts them, so three inserts of the same triple yield one report
   * row with numberOfEvents 3.
   */
  override val metricAuditQueries: MetricAuditQueriesImpl = MetricAuditQueriesImpl(this, driver)

  /**
   * Works on TableMetricData, the shared row that every family links to through idMetric. Calling
   * insertMetricData with a null idMetric lets AUTOINCREMENT assign the key. SQLite never reuses
   * such a key, even after removeAllSent deletes rows, so a family link cannot point at a recycled
   * id.
   */
  override val metricDataQueries: MetricDataQueriesImpl = MetricDataQueriesImpl(this, driver)

  /**
   * Onboarding activation writes three tables, all keyed by idActivationCommand, so each command
   * has at most one start row and one result row.
   */
  override val onboardingActivationQueries: OnboardingActivationQueriesImpl = OnboardingActivationQueriesImpl(this, driver)

  /**
   * TableButtonsMetricEvent has no primary key, so a single idButtonsCommand can hold any number
   * of button events, duplicates included.
   */
  override val onboardingButtonsQueries: OnboardingButtonsQueriesImpl = OnboardingButtonsQueriesImpl(this, driver)

  /**
   * TableStepsMetricEvent likewise has no key, so many step events can share one idStepsCommand.
   */
  override val onboardingStepsQueries: OnboardingStepsQueriesImpl = OnboardingStepsQueriesImpl(this, driver)

  /**
   * TableTutorialMetricPermissions has no key either, and its allPermissionGranted is an INTEGER
   * column read back as Boolean?.
   */
  override val onboardingTutorialQueries: OnboardingTutorialQueriesImpl = OnboardingTutorialQueriesImpl(this, driver)

  /**
   * In manual activation, the start, result and single-flag tables are keyed by idActivation.
   * TableManualActivationMetricStep uses its own AUTOINCREMENT idStepMetric, so one activation can
   * record many steps.
   */
  override val plugPagManualActivationQueries: PlugPagManualActivationQueriesImpl = PlugPagManualActivationQueriesImpl(this, driver)

  /**
   * Uses the same layout as manual activation, except that a poolingCounter table takes the place
   * of the product initialization table.
   */
  override val plugPagPagBankActivationQueries: PlugPagPagBankActivationQueriesImpl = PlugPagPagBankActivationQueriesImpl(this, driver)

  /**
   * Payment has the widest layout: one Start, Result, Print, TerminalError and Polling row per
   * idPayment, plus Step and Update tables with their own AUTOINCREMENT keys so a payment can hold
   * many of those rows.
   */
  override val plugPagServicePaymentQueries: PlugPagServicePaymentQueriesImpl = PlugPagServicePaymentQueriesImpl(this, driver)

  /**
   * Covers two families: tables keyed by idTechActivation and tables keyed by
   * idTechActivationPrint, each family with its own link table to TableMetricData.
   */
  override val plugPagTechActivationQueries: PlugPagTechActivationQueriesImpl = PlugPagTechActivationQueriesImpl(this, driver)

  /**
   * The four terminal service families share one Start table layout and differ only in their
   * Result columns. Each is keyed by its own command id.
   */
  override val terminalServiceBeepQueries: TerminalServiceBeepQueriesImpl = TerminalServiceBeepQueriesImpl(this, driver)

  override val terminalServiceLedQueries: TerminalServiceLedQueriesImpl = TerminalServiceLedQueriesImpl(this, driver)

  /**
   * TableMifareResultMetric stores block numbers and block values as TEXT, not INTEGER.
   */
  override val terminalServiceMifareQueries: TerminalServiceMifareQueriesImpl = TerminalServiceMifareQueriesImpl(this, driver)

  /**
   * TablePrinterResultMetric adds printerPath, printerStep and fileSize to the result columns
   * shared with the other terminal service families.
   */
  override val terminalServicePrinterQueries: TerminalServicePrinterQueriesImpl = TerminalServicePrinterQueriesImpl(this, driver)

  /**
   * The tables the queries read and write. TableMetricData keeps sendToNewRelic before
   * sendToFirebase, the order the payment select's SELECT * hands them to SelectPaymentMetricsToSend.
   */
  object Schema : SqlDriver.Schema {
    // Reported to the driver, which compares it with the stored database version to choose between
    // create and migrate.
    override val version: Int
      get() = 1

    // Meant for a fresh database. CREATE TABLE without IF NOT EXISTS fails on a table that already
    // exists, and the exception leaves forEach. Tables after the failing statement are then
    // skipped, and those before it remain unless the call runs inside a transaction that rolls
    // back.
    override fun create(driver: SqlDriver) {
        // Follow this key layout for new tables. A family's Data table maps its TEXT id to the
        // INTEGER idMetric of TableMetricData. One-per-id tables make that same TEXT id their
        // primary key. Many-per-id tables such as Step and Update use an AUTOINCREMENT key and
        // keep the family id as a plain NOT NULL column. The onboarding event tables have no key
        // at all. driver.execute gets null as the identifier, so the statement is not cached, and
        // 0 as the parameter count, since none of the SQL has placeholders.
        listOf(
            "CREATE TABLE TableAnalysisResultMetricData (idAnalysisResult TEXT NOT NULL PRIMARY KEY, idMetric INTEGER NOT NULL)",
            "CREATE TABLE TableAnalysisResultMetric (idAnalysisResult TEXT NOT NULL PRIMARY KEY, timeMetric INTEGER, appVersion TEXT, appName TEXT, accountName TEXT, hasAccountActive INTEGER, name TEXT, result TEXT, status TEXT, message TEXT, analysisOrigin TEXT, simOperatorName TEXT)",
            "CREATE TABLE TableInfoSisGenericMetricData (idInfoSisGenericMetric TEXT NOT NULL PRIMARY KEY, idMetric INTEGER NOT NULL)",
            "CREATE TABLE TableInfoSisGenericMetric (idInfoSisGenericMetric TEXT NOT NULL PRIMARY KEY, timeMetric INTEGER, appVersion TEXT, appName TEXT, accountName TEXT, name TEXT, result INTEGER, errorMessage TEXT, errorCode TEXT, additionalData TEXT, runningCommand INTEGER)",
            "CREATE TABLE TableMetricAudit (id INTEGER PRIMARY KEY AUTOINCREMENT, toolName TEXT NOT NULL, eventName TEXT NOT NULL, eventDate TEXT NOT NULL)",
            "CREATE TABLE TableMetricData (idMetric INTEGER PRIMARY KEY AUTOINCREMENT, metricType TEXT NOT NULL, sendToNewRelic INTEGER NOT NULL, sendToFirebase INTEGER NOT NULL, metricTime INTEGER)",
            "CREATE TABLE TableActivationMetricData (idActivationCommand TEXT NOT NULL PRIMARY KEY, idMetric INTEGER NOT NULL)",
            "CREATE TABLE TableActivationStartMetric (idActivationCommand TEXT NOT NULL PRIMARY KEY, activationCode TEXT, activationName TEXT, activationType TEXT, timeBindedService INTEGER, appBindedName TEXT, serialNumberKey TEXT, deviceModelKey TEXT, plugPagServiceVersion TEXT)",
            "CREATE TABLE TableActivationResultMetric (idActivationCommand TEXT NOT NULL PRIMARY KEY, statusResult TEXT, errorCode TEXT, errorMessage TEXT)",
            "CREATE TABLE TableButtonsMetricData (idButtonsCommand TEXT NOT NULL PRIMARY KEY, idMetric INTEGER NOT NULL)",
            "CREATE TABLE TableButtonsMetricEvent (idButtonsCommand TEXT NOT NULL, buttonName TEXT, buttonType TEXT, buttonTimeMetric INTEGER, timeBindedService INTEGER, appBindedName TEXT, serialNumberKey TEXT, deviceModelKey TEXT, plugPagServiceVersion TEXT)",
            "CREATE TABLE TableStepsMetricData (idStepsCommand TEXT NOT NULL PRIMARY KEY, idMetric INTEGER NOT NULL)",
            "CREATE TABLE TableStepsMetricEvent (idStepsCommand TEXT NOT NULL, stepName TEXT, stepType TEXT, stepTimeMetric INTEGER, timeBindedService INTEGER, appBindedName TEXT, serialNumberKey TEXT, deviceModelKey TEXT, plugPagServiceVersion TEXT)",
            "CREATE TABLE TableTutorialMetricData (idTutorialCommand TEXT NOT NULL PRIMARY KEY, idMetric INTEGER NOT NULL)",
            "CREATE TABLE TableTutorialMetricPermissions (idTutorialCommand TEXT NOT NULL, allPermissionGranted INTEGER, timeBindedService INTEGER, appBindedName TEXT, serialNumberKey TEXT, deviceModelKey TEXT, plugPagServiceVersion TEXT)",
            "CREATE TABLE TableManualActivationMetricData (idActivation TEXT NOT NULL PRIMARY KEY, idMetric INTEGER NOT NULL)",
            "CREATE TABLE TableManualActivationMetricStart (idActivation TEXT NOT NULL PRIMARY KEY, applicationCode TEXT, serialNumber TEXT, timeMetricStart INTEGER)",
            "CREATE TABLE TableManualActivationMetricStep (idStepMetric INTEGER PRIMARY KEY AUTOINCREMENT, idActivation TEXT NOT NULL, activationStep TEXT, timeMetricStep INTEGER)",
            "CREATE TABLE TableManualActivationMetricResult (idActivation TEXT NOT NULL PRIMARY KEY, dateTime TEXT, result INTEGER, errorCode TEXT, errorMessage TEXT, timeMetricResult INTEGER, ppsVersion TEXT)",
            "CREATE TABLE TableManualActivationMetricUserProfile (idActivation TEXT NOT NULL PRIMARY KEY, userProfileSaved INTEGER)",
            "CREATE TABLE TableManualActivationMetricRollMeterDate (idActivation TEXT NOT NULL PRIMARY KEY, rollMeterDateSaved INTEGER)",
            "CREATE TABLE TableManualActivationMetricProductInitialization (idActivation TEXT NOT NULL PRIMARY KEY, productInitializationSuccessfully INTEGER)",
            "CREATE TABLE TablePagBankActivationMetricData (idActivation TEXT NOT NULL PRIMARY KEY, idMetric INTEGER NOT NULL)",
            "CREATE TABLE TablePagBankActivationMetricStart (idActivation TEXT NOT NULL PRIMARY KEY, applicationCode TEXT, serialNumber TEXT, timeMetricStart INTEGER)",
            "CREATE TABLE TablePagBankActivationMetricStep (idStepMetric INTEGER PRIMARY KEY AUTOINCREMENT, idActivation TEXT NOT NULL, activationStep TEXT, timeMetricStep INTEGER)",
            "CREATE TABLE TablePagBankActivationMetricResult (idActivation TEXT NOT NULL PRIMARY KEY, dateTime TEXT, result INTEGER, errorCode TEXT, errorMessage TEXT, timeMetricResult INTEGER, ppsVersion TEXT)",
            "CREATE TABLE TablePagBankActivationMetricUserProfile (idActivation TEXT NOT NULL PRIMARY KEY, userProfileSaved INTEGER)",
            "CREATE TABLE TablePagBankActivationMetricRollMeterDate (idActivation TEXT NOT NULL PRIMARY KEY, rollMeterDateSaved INTEGER)",
            "CREATE TABLE TablePagBankActivationMetricPoolingCounter (idActivation TEXT NOT NULL PRIMARY KEY, poolingCounter INTEGER)",
            "CREATE TABLE TablePaymentMetricData (idPayment TEXT NOT NULL PRIMARY KEY, idMetric INTEGER NOT NULL)",
            "CREATE TABLE TablePaymentMetricPrint (idPayment TEXT NOT NULL PRIMARY KEY, printerResult INTEGER, printerErrorMessage TEXT, printerErrorCode TEXT, resultEstablishment INTEGER, errorCodeEstablishment TEXT, errorMessageEstablishment TEXT, ppPhoneNumber TEXT, receiptOption TEXT, prePrinterFailed INTEGER, prePrinterEnabled INTEGER, timeMetricPrint INTEGER)",
            "CREATE TABLE TablePaymentMetricResult (idPayment TEXT NOT NULL PRIMARY KEY, amountTransactionResult TEXT, originalAmount INTEGER, cardApplication TEXT, cardBrand TEXT, date TEXT, message TEXT, terminalSn TEXT, time TEXT, transactionCode TEXT, transactionId TEXT, userReferenceTransactionResult TEXT, carrierName TEXT, paymentType TEXT, installmentsTransactionResult TEXT, errorCode TEXT, result INTEGER, readerModel TEXT, cardHolderNameExt TEXT, cardHolder TEXT, cardBin TEXT, accountBalance TEXT, cardHolderName TEXT, hostNsu TEXT, label TEXT, nsu TEXT, autoCode TEXT, buyerName TEXT, appIdentification TEXT, cardHash TEXT, typeTransaction TEXT, preAutoDueDate TEXT, partialPayPartiallyAuthorizedAmount TEXT, partialPayRemainingAmount TEXT, timeMetricResult INTEGER)",
            "CREATE TABLE TablePaymentMetricStart (idPayment TEXT NOT NULL PRIMARY KEY, type INTEGER, amount INTEGER, installmentType INTEGER, installments INTEGER, userReference TEXT, printReceipt INTEGER, printerDialogMaxTimeShowPopUp INTEGER, paymentCarne INTEGER, timeMetricStart INTEGER, appPlugPagServiceVersion TEXT, appBindedVersion TEXT, appBindedName TEXT, runningCommand INTEGER, appWrapperVersion TEXT, appName TEXT, appVersion TEXT)",
            "CREATE TABLE TablePaymentMetricStep (idStepMetric INTEGER PRIMARY KEY AUTOINCREMENT, idPayment TEXT NOT NULL, transactionStep TEXT, timeMetricStep INTEGER)",
            "CREATE TABLE TablePaymentMetricTerminalError (idPayment TEXT NOT NULL PRIMARY KEY, batteryLevel REAL, hsmKeyExchanged INTEGER, idSimCard TEXT, nsuTerminal TEXT, operatorName TEXT, captureMode TEXT, tcpCommState TEXT, modemConnState TEXT, connChannel TEXT, ppError INTEGER, aError INTEGER, bcError INTEGER, bcFunc TEXT, linuxError INTEGER, libSwitchError INTEGER, switchError INTEGER, mobileError INTEGER, acquirerError INTEGER, terminalKeyIndex TEXT, terminalKey TEXT, timeMetricTerminalError INTEGER)",
            "CREATE TABLE TablePaymentMetricUpdate (idUpdateMetric INTEGER PRIMARY KEY AUTOINCREMENT, idPayment TEXT NOT NULL, action TEXT, eventCode INTEGER, message TEXT, result INTEGER, printerStep INTEGER, errorCode TEXT, errorMessage TEXT, timeMetricUpdate INTEGER)",
            "CREATE TABLE TablePaymentMetricPolling (idPayment TEXT NOT NULL PRIMARY KEY, pollingInitialDelay INTEGER, pollingInterval INTEGER, pollingDisplayTimeout INTEGER, pollingLoopTime INTEGER, pollingResultMessage TEXT, timeMetricPooling INTEGER)",
            "CREATE TABLE TableTechActivationMetricData (idTechActivation TEXT NOT NULL PRIMARY KEY, idMetric INTEGER NOT NULL)",
            "CREATE TABLE TableTechActivationMetricStart (idTechActivation TEXT NOT NULL PRIMARY KEY, applicationCode TEXT, serialNumber TEXT, timeMetricStart INTEGER)",
            "CREATE TABLE TableTechActivationMetricStep (idStepMetric INTEGER PRIMARY KEY AUTOINCREMENT, idTechActivation TEXT NOT NULL, techActivationStep TEXT, timeMetricStep INTEGER)",
            "CREATE TABLE TableTechActivationMetricResult (idTechActivation TEXT NOT NULL PRIMARY KEY, simCard TEXT, commType TEXT, operatorName TEXT, technicianName TEXT, serviceOrderNumber TEXT, dateTime TEXT, result INTEGER, errorCode TEXT, errorMessage TEXT, timeMetricResult INTEGER, ppsVersion TEXT)",
            "CREATE TABLE TableTechActivationMetricUserProfile (idTechActivation TEXT NOT NULL PRIMARY KEY, userProfileSaved INTEGER)",
            "CREATE TABLE TableTechActivationMetricRollMeterDate (idTechActivation TEXT NOT NULL PRIMARY KEY, rollMeterDateSaved INTEGER)",
            "CREATE TABLE TableTechActivationMetricPoolingCounter (idTechActivation TEXT NOT NULL PRIMARY KEY, poolingCounter INTEGER)",
            "CREATE TABLE TableTechActivationPrintMetricData (idTechActivationPrint TEXT NOT NULL PRIMARY KEY, idMetric INTEGER NOT NULL)",
            "CREATE TABLE TableTechActivationPrintMetricStart (idTechActivationPrint TEXT NOT NULL PRIMARY KEY, serviceOrderNumber TEXT, ppsVersion TEXT, serialNumber TEXT, timeMetricStart INTEGER)",
            "CREATE TABLE TableTechActivationPrintMetricResult (idTechActivationPrint TEXT NOT NULL PRIMARY KEY, result INTEGER, message TEXT, errorCode TEXT, step INTEGER, timeMetricResult INTEGER)",
            "CREATE TABLE TableBeepMetricData (idBeepCommand TEXT NOT NULL PRIMARY KEY, idMetric INTEGER NOT NULL)",
            "CREATE TABLE TableBeepStartMetric (idBeepCommand TEXT NOT NULL PRIMARY KEY, operationServiceName TEXT, terminalServiceCommand TEXT, timeMetricStart INTEGER, appTerminalServiceVersion TEXT, timeBindedService INTEGER, appBindedVersion TEXT, appBindedName TEXT, appWrapperVersion TEXT)",
            "CREATE TABLE TableBeepResultMetric (idBeepCommand TEXT NOT NULL PRIMARY KEY, timeout INTEGER, beepDuration INTEGER, beepFrequency TEXT, operationName TEXT, terminalServiceResult INTEGER, errorCode TEXT, message TEXT, hasErrorDeliver INTEGER, busySafeService INTEGER, timeMetricResult INTEGER)",
            "CREATE TABLE TableLedMetricData (idLedCommand TEXT NOT NULL PRIMARY KEY, idMetric INTEGER NOT NULL)",
            "CREATE TABLE TableLedStartMetric (idLedCommand TEXT NOT NULL PRIMARY KEY, operationServiceName TEXT, terminalServiceCommand TEXT, timeMetricStart INTEGER, appTerminalServiceVersion TEXT, timeBindedService INTEGER, appBindedVersion TEXT, appBindedName TEXT, appWrapperVersion TEXT)",
            "CREATE TABLE TableLedResultMetric (idLedCommand TEXT NOT NULL PRIMARY KEY, timeout INTEGER, led TEXT, operationName TEXT, terminalServiceResult INTEGER, errorCode TEXT, message TEXT, hasErrorDeliver INTEGER, busySafeService INTEGER, timeMetricResult INTEGER)",
            "CREATE TABLE TableMifareMetricData (idMifareCommand TEXT NOT NULL PRIMARY KEY, idMetric INTEGER NOT NULL)",
            "CREATE TABLE TableMifareStartMetric (idMifareCommand TEXT NOT NULL PRIMARY KEY, operationServiceName TEXT, terminalServiceCommand TEXT, timeMetricStart INTEGER, appTerminalServiceVersion TEXT, timeBindedService INTEGER, appBindedVersion TEXT, appBindedName TEXT, appWrapperVersion TEXT)",
            "CREATE TABLE TableMifareResultMetric (idMifareCommand TEXT NOT NULL PRIMARY KEY, timeout INTEGER, cardType TEXT, cardKeyType TEXT, removeMode TEXT, cid TEXT, operationName TEXT, terminalServiceResult INTEGER, errorCode TEXT, message TEXT, hasErrorDeliver INTEGER, busySafeService INTEGER, timeMetricResult INTEGER, srcBlockNumber TEXT, destBlockNumber TEXT, blockNumber TEXT, blockValue TEXT)",
            "CREATE TABLE TablePrinterMetricData (idPrinterCommand TEXT NOT NULL PRIMARY KEY, idMetric INTEGER NOT NULL)",
            "CREATE TABLE TablePrinterStartMetric (idPrinterCommand TEXT NOT NULL PRIMARY KEY, operationServiceName TEXT, terminalServiceCommand TEXT, timeMetricStart INTEGER, appTerminalServiceVersion TEXT, timeBindedService INTEGER, appBindedVersion TEXT, appBindedName TEXT, appWrapperVersion TEXT)",
            "CREATE TABLE TablePrinterResultMetric (idPrinterCommand TEXT NOT NULL PRIMARY KEY, printerPath TEXT, printerResult INTEGER, printerMessage TEXT, printerErrorCode TEXT, printerStep INTEGER, fileSize INTEGER, operationName TEXT, terminalServiceResult INTEGER, errorCode TEXT, message TEXT, hasErrorDeliver INTEGER, busySafeService INTEGER, timeMetricResult INTEGER)"
        ).forEach { driver.execute(null, it, 0) }
    }

    // This is empty, so a schema change needs a higher version and its statements added here;
    // otherwise databases created earlier keep the old tables.
    override fun migrate(driver: SqlDriver, oldVersion: Int, newVersion: Int) {
    }
  }
}
