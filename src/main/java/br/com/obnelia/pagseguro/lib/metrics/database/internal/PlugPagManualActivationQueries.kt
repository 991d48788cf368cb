/*
 * Declares the manual activation statements: a link row from idActivation to idMetric, one start,
 * result and flag row per activation, many step rows, and a select that returns a whole activation
 * with its TableMetricData columns. Steps are read separately by idActivation because an
 * activation can have many of them. ResolvingIncompleteMetricsDao runs the resolve pair,
 * without-start first.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

import br.com.obnelia.pagseguro.lib.metrics.type.MetricType
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

internal interface PlugPagManualActivationQueries : Transacter {
  fun selectLastRowIdFromManualActivationMetricData(): Query<Long>
  /**
   * Returns every step row for one idActivation. The plain overload maps each row to
   * TableManualActivationMetricStep.
   */
  fun <T : Any> selectStepsMetricsByIdActivation(idActivation: String, mapper: (
    idStepMetric: Long,
    idActivation: String,
    activationStep: String?,
    timeMetricStep: Long?
  ) -> T): Query<T>
  fun selectStepsMetricsByIdActivation(idActivation: String): Query<TableManualActivationMetricStep>
  /**
   * The row starts with TableMetricData's columns in table order, followed by the activation's own
   * fields. manualActivationTimeStartToResult is not a column of any table that Schema creates, so
   * the select computes it.
   */
  fun <T : Any> selectManualActivationMetricsToSend(mapper: (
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
    productInitializationSuccessfully: Boolean?,
    ppsVersion: String?,
    manualActivationTimeStartToResult: Long?
  ) -> T): Query<T>
  fun selectManualActivationMetricsToSend(): Query<SelectManualActivationMetricsToSend>
  fun insertManualActivationMetricData(idActivation: String, idMetric: Long)
  fun insertManualActivationMetricStart(
    idActivation: String,
    applicationCode: String?,
    serialNumber: String?,
    timeMetricStart: Long?
  )
  /**
   * Passing null for idStepMetric lets AUTOINCREMENT assign the key, so the steps of one
   * activation never collide.
   */
  fun insertManualActivationMetricStep(
    idStepMetric: Long?,
    idActivation: String,
    step: String?,
    timeMetricStep: Long?
  )
  fun insertManualActivationMetricResult(
    idActivation: String,
    dateTime: String?,
    result: Int?,
    errorCode: String?,
    errorMessage: String?,
    timeMetricResult: Long?,
    ppsVersion: String?
  )
  fun insertManualActivationMetricUserProfile(idActivation: String, userProfileSaved: Boolean?)
  fun insertManualActivationMetricRollMeterDate(idActivation: String, rollMeterDateSaved: Boolean?)
  fun insertManualActivationMetricProductInitialization(
    idActivation: String,
    productInitializationSuccessfully: Boolean?
  )
  fun clearIncompleteMetricTableManualActivation()
  fun resolveManualActivationMetricsWithoutStart()
  fun resolveManualActivationMetricsWithoutResult()
}
