/*
 * Declares the onboarding step statements in the same shape as the button ones: a link from
 * idStepsCommand to idMetric, free event rows, and a select that returns them with the send flags.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

internal interface OnboardingStepsQueries : Transacter {
  fun <T : Any> selectStepsMetricToSend(mapper: (
    idStepsCommand: String,
    idMetric: Long,
    sendToFirebase: Boolean,
    sendToNewRelic: Boolean,
    stepName: String?,
    stepType: String?,
    stepTimeMetric: Long?,
    timeBindedService: Long?,
    appBindedName: String?,
    serialNumberKey: String?,
    deviceModelKey: String?,
    plugPagServiceVersion: String?
  ) -> T): Query<T>
  fun selectStepsMetricToSend(): Query<SelectStepsMetricToSend>
  fun selectLastRowIdFromStepsMetricData(): Query<Long>
  fun insertStepsMetricData(idStepsCommand: String, idMetric: Long)
  /**
   * TableStepsMetricEvent has no key, so each call adds a row, even an identical one.
   */
  fun insertTableStepsMetricEvent(
    idStepsCommand: String,
    stepName: String?,
    stepType: String?,
    stepTimeMetric: Long?,
    timeBindedService: Long?,
    appBindedName: String?,
    serialNumberKey: String?,
    deviceModelKey: String?,
    plugPagServiceVersion: String?
  )
}
