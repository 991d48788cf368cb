/*
 * Declares the SQLDelight queries for two metric families: tech activations keyed by
 * idTechActivation, and tech activation prints keyed by idTechActivationPrint. Each family has its
 * own last-row-id read, an insert that links its id to an idMetric, a start insert, a result
 * insert, a joined select of rows to send, and argument-free clear and resolve calls. Only the
 * activation family also records steps, the user profile, the roll-meter date and the pooling
 * counter. The two families share no key, so a print row never joins an activation row through
 * these signatures. Transacter lets callers wrap several of these calls in one transaction.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

import br.com.obnelia.pagseguro.lib.metrics.type.MetricType
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

internal interface PlugPagTechActivationQueries : Transacter {
  fun selectLastRowIdFromTechActivationMetricData(): Query<Long>
  /**
   * The step rows name their key id, while insertTechActivationMetricStep takes it as
   * idStepMetric. Mappers match columns by position, so the first argument is that key under
   * either name.
   */
  fun <T : Any> selectStepsMetricsByIdTechActivation(idTechActivation: String, mapper: (
    id: Long,
    idTechActivation: String,
    techActivationStep: String?,
    timeMetricStep: Long?
  ) -> T): Query<T>
  fun selectStepsMetricsByIdTechActivation(
    idTechActivation: String
  ): Query<TableTechActivationMetricStep>
  /**
   * The mapper has 24 columns: the five TableMetricData fields in their table order, then the
   * activation's start, result and extra fields. A lambda must follow exactly this order, because
   * sendToNewRelic precedes sendToFirebase.
   */
  fun <T : Any> selectTechActivationMetricsToSend(mapper: (
    idMetric: Long,
    metricType: MetricType,
    sendToNewRelic: Boolean,
    sendToFirebase: Boolean,
    metricTime: Long?,
    idTechActivation: String,
    applicationCode: String?,
    serialNumber: String?,
    timeMetricStart: Long?,
    simCard: String?,
    commType: String?,
    operatorName: String?,
    technicianName: String?,
    serviceOrderNumber: String?,
    dateTime: String?,
    result: Int?,
    errorCode: String?,
    errorMessage: String?,
    timeMetricResult: Long?,
    userProfileSaved: Boolean?,
    rollMeterDateSaved: Boolean?,
    poolingCounter: Int?,
    ppsVersion: String?,
    techActivationTimeStartToResult: Long?
  ) -> T): Query<T>
  fun selectTechActivationMetricsToSend(): Query<SelectTechActivationMetricsToSend>
  fun selectLastRowIdFromTechActivationPrintMetricData(): Query<Long>
  /**
   * step is an Int on print rows, unlike the String step stored for activation steps. The print
   * rows also carry a single message where activation rows have errorMessage.
   */
  fun <T : Any> selectTechActivationPrintMetricsToSend(mapper: (
    idMetric: Long,
    metricType: MetricType,
    sendToNewRelic: Boolean,
    sendToFirebase: Boolean,
    metricTime: Long?,
    idTechActivationPrint: String,
    serviceOrderNumber: String?,
    ppsVersion: String?,
    serialNumber: String?,
    timeMetricStart: Long?,
    result: Int?,
    message: String?,
    errorCode: String?,
    step: Int?,
    timeMetricResult: Long?,
    techActivationPrintTimeStartToResult: Long?
  ) -> T): Query<T>
  fun selectTechActivationPrintMetricsToSend(): Query<SelectTechActivationPrintMetricsToSend>
  fun insertTechActivationMetricData(idTechActivation: String, idMetric: Long)
  fun insertTechActivationMetricStart(
    idTechActivation: String,
    applicationCode: String?,
    serialNumber: String?,
    timeMetricStart: Long?
  )
  fun insertTechActivationMetricStep(
    idStepMetric: Long?,
    idTechActivation: String,
    step: String?,
    timeMetricStep: Long?
  )
  /**
   * serviceOrderNumber and ppsVersion arrive with the activation's result. The print family
   * instead takes them at its start.
   */
  fun insertTechActivationMetricResult(
    idTechActivation: String,
    simCard: String?,
    commType: String?,
    operatorName: String?,
    technicianName: String?,
    serviceOrderNumber: String?,
    dateTime: String?,
    result: Int?,
    errorCode: String?,
    errorMessage: String?,
    timeMetricResult: Long?,
    ppsVersion: String?
  )
  fun insertTechActivationMetricUserProfile(idTechActivation: String, userProfileSaved: Boolean?)
  fun insertTechActivationMetricRollMeterDate(
    idTechActivation: String,
    rollMeterDateSaved: Boolean?
  )
  fun insertTechActivationMetricPoolingCounter(idTechActivation: String, poolingCounter: Int?)
  fun insertTechActivationPrintMetricData(idTechActivationPrint: String, idMetric: Long)
  /**
   * The print start already carries serviceOrderNumber and ppsVersion, so its result insert needs
   * only the outcome fields and the timestamp.
   */
  fun insertTechActivationPrintMetricStart(
    idTechActivationPrint: String,
    serviceOrderNumber: String?,
    ppsVersion: String?,
    serialNumber: String?,
    timeMetricStart: Long?
  )
  fun insertTechActivationPrintMetricResult(
    idTechActivationPrint: String,
    result: Int?,
    message: String?,
    errorCode: String?,
    step: Int?,
    timeMetricResult: Long?
  )
  fun clearIncompleteMetricTableTechActivation()
  fun clearIncompleteMetricTableTechActivationPrinter()
  fun resolveTechActivationMetricsWithoutStart()
  fun resolveTechActivationMetricsWithoutResult()
  fun resolveTechActivationPrintMetricsWithoutStart()
  fun resolveTechActivationPrintMetricsWithoutResult()
}
