/*
 * Declares the onboarding activation statements over three tables that are all keyed by
 * idActivationCommand. A command's start and result are inserted separately, and the select
 * returns them with the send flags. ResolvingIncompleteMetricsDao runs the two resolve statements,
 * without-start first.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

internal interface OnboardingActivationQueries : Transacter {
  /**
   * The fields after the send flags are nullable because the underlying start and result columns
   * are nullable.
   */
  fun <T : Any> selectActivationMetricToSend(mapper: (
    idActivationCommand: String,
    idMetric: Long,
    sendToFirebase: Boolean,
    sendToNewRelic: Boolean,
    activationCode: String?,
    activationName: String?,
    activationType: String?,
    timeBindedService: Long?,
    appBindedName: String?,
    serialNumberKey: String?,
    deviceModelKey: String?,
    plugPagServiceVersion: String?,
    statusResult: String?,
    errorCode: String?,
    errorMessage: String?
  ) -> T): Query<T>
  fun selectActivationMetricToSend(): Query<SelectActivationMetricToSend>
  fun selectLastRowIdFromActivationMetricData(): Query<Long>
  fun insertActivationMetricData(idActivationCommand: String, idMetric: Long)
  fun insertTableActivationStartMetric(
    idActivationCommand: String,
    activationCode: String?,
    activationName: String?,
    activationType: String?,
    timeBindedService: Long?,
    appBindedName: String?,
    serialNumberKey: String?,
    deviceModelKey: String?,
    plugPagServiceVersion: String?
  )
  fun insertTableActivationResultMetric(
    idActivationCommand: String,
    statusResult: String?,
    errorCode: String?,
    errorMessage: String?
  )
  fun clearIncompleteMetricActivation()
  fun resolveActivationMetricsWithoutResult()
  fun resolveActivationMetricsWithoutStart()
}
