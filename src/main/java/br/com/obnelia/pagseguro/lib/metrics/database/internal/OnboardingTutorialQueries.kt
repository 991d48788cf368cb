/*
 * Declares the onboarding tutorial statements: a link from idTutorialCommand to idMetric,
 * permission rows for that command, and a select that returns them with the send flags.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

internal interface OnboardingTutorialQueries : Transacter {
  fun <T : Any> selectTutorialMetricToSend(mapper: (
    idTutorialCommand: String,
    idMetric: Long,
    sendToFirebase: Boolean,
    sendToNewRelic: Boolean,
    allPermissionGranted: Boolean?,
    timeBindedService: Long?,
    appBindedName: String?,
    serialNumberKey: String?,
    deviceModelKey: String?,
    plugPagServiceVersion: String?
  ) -> T): Query<T>
  fun selectTutorialMetricToSend(): Query<SelectTutorialMetricToSend>
  fun selectLastRowIdFromTutorialMetricData(): Query<Long>
  fun insertTutorialMetricData(idTutorialCommand: String, idMetric: Long)
  /**
   * allPermissionGranted is passed as Boolean? into an INTEGER column, and a null stores SQL NULL.
   * The table has no key, so repeated calls add rows.
   */
  fun insertTableTutorialMetricPermissions(
    idTutorialCommand: String,
    allPermissionGranted: Boolean?,
    timeBindedService: Long?,
    appBindedName: String?,
    serialNumberKey: String?,
    deviceModelKey: String?,
    plugPagServiceVersion: String?
  )
}
