/*
 * Declares the onboarding button statements. They cover one link from idButtonsCommand to
 * idMetric, any number of TableButtonsMetricEvent rows for that command, and a select that reads
 * them back with the send flags.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

internal interface OnboardingButtonsQueries : Transacter {
  fun <T : Any> selectButtonsMetricToSend(mapper: (
    idButtonsCommand: String,
    idMetric: Long,
    sendToFirebase: Boolean,
    sendToNewRelic: Boolean,
    buttonName: String?,
    buttonType: String?,
    buttonTimeMetric: Long?,
    timeBindedService: Long?,
    appBindedName: String?,
    serialNumberKey: String?,
    deviceModelKey: String?,
    plugPagServiceVersion: String?
  ) -> T): Query<T>
  fun selectButtonsMetricToSend(): Query<SelectButtonsMetricToSend>
  fun selectLastRowIdFromButtonsMetricData(): Query<Long>
  fun insertButtonsMetricData(idButtonsCommand: String, idMetric: Long)
  /**
   * The event table has no primary key, so calling this twice with equal values stores two rows.
   */
  fun insertTableButtonsMetricEvent(
    idButtonsCommand: String,
    buttonName: String?,
    buttonType: String?,
    buttonTimeMetric: Long?,
    timeBindedService: Long?,
    appBindedName: String?,
    serialNumberKey: String?,
    deviceModelKey: String?,
    plugPagServiceVersion: String?
  )
}
