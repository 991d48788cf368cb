/*
 * Declares the SQLDelight queries for PagBank activation metrics, all keyed by the idActivation
 * string. One insert links that id to a metric id. Separate inserts record the start, each step,
 * the result, the user profile, the roll-meter date and the pooling counter. Reads return either
 * the steps of one activation or the joined rows ready to send. Transacter lets callers group
 * several inserts in one transaction, and the clear and resolve calls take no arguments.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

import br.com.obnelia.pagseguro.lib.metrics.type.MetricType
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

internal interface PlugPagPagBankActivationQueries : Transacter {
  fun selectLastRowIdFromPagBankActivationMetricData(): Query<Long>
  /**
   * The mapper gets the step columns in the order idStepMetric, idActivation, activationStep,
   * timeMetricStep. The overload below yields the same four fields as
   * TablePagBankActivationMetricStep.
   */
  fun <T : Any> selectStepsMetricsByIdActivation(idActivation: String, mapper: (
    idStepMetric: Long,
    idActivation: String,
    activationStep: String?,
    timeMetricStep: Long?
  ) -> T): Query<T>
  fun selectStepsMetricsByIdActivation(
    idActivation: String
  ): Query<TablePagBankActivationMetricStep>
  /**
   * The mapper's first five columns are the TableMetricData fields in the same order, with
   * sendToNewRelic before sendToFirebase, followed by the activation's own columns.
   */
  fun <T : Any> selectPagBankActivationMetricsToSend(mapper: (
    idMetric: Long,
    metricType: MetricType,
    sendToNewRelic: Boolean,
    sendToFirebase: Boolean,
    metricTime: Long?,
    idActivation: String,
    applicationCode: String?,
    serialNumber: String?,
    timeMetricStart: Long?,
    dateTime: String?,
    result: Int?,
    errorCode: String?,
    errorMessage: String?,
    timeMetricResult: Long?,
    userProfileSaved: Boolean?,
    rollMeterDateSaved: Boolean?,
    poolingCounter: Int?,
    ppsVersion: String?,
    pagBankActivationTimeStartToResult: Long?
  ) -> T): Query<T>
  fun selectPagBankActivationMetricsToSend(): Query<SelectPagBankActivationMetricsToSend>
  fun insertPagBankActivationMetricData(idActivation: String, idMetric: Long)
  fun insertPagBankActivationMetricStart(
    idActivation: String,
    applicationCode: String?,
    serialNumber: String?,
    timeMetricStart: Long?
  )
  /**
   * idStepMetric may be null here, although every TablePagBankActivationMetricStep carries a
   * non-null one.
   */
  fun insertPagBankActivationMetricStep(
    idStepMetric: Long?,
    idActivation: String,
    step: String?,
    timeMetricStep: Long?
  )
  fun insertPagBankActivationMetricResult(
    idActivation: String,
    dateTime: String?,
    result: Int?,
    errorCode: String?,
    errorMessage: String?,
    timeMetricResult: Long?,
    ppsVersion: String?
  )
  fun insertPagBankActivationMetricUserProfile(idActivation: String, userProfileSaved: Boolean?)
  fun insertPagBankActivationMetricRollMeterDate(idActivation: String, rollMeterDateSaved: Boolean?)
  fun insertPagBankActivationMetricPoolingCounter(idActivation: String, poolingCounter: Int?)
  fun clearIncompleteMetricTablePagBankActivation()
  fun resolvePagBankActivationMetricsWithoutStart()
  fun resolvePagBankActivationMetricsWithoutResult()
}
