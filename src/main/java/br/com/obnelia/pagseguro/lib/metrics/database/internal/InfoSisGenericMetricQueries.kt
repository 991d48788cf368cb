/*
 * Declares the InfoSisGenericMetric statements in a link-plus-data pattern.
 * insertInfoSisGenericMetricData ties an idInfoSisGenericMetric to an idMetric,
 * insertTableInfoSisGenericMetric stores the fields under that id, and the select returns them
 * together with the send flags.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

internal interface InfoSisGenericMetricQueries : Transacter {
  /**
   * result and runningCommand are INTEGER columns, so they come back as Long? rather than Boolean.
   */
  fun <T : Any> selectInfoSisGenericMetricToSend(mapper: (
    idInfoSisGenericMetric: String,
    idMetric: Long,
    sendToFirebase: Boolean,
    sendToNewRelic: Boolean,
    timeMetric: Long?,
    appVersion: String?,
    appName: String?,
    accountName: String?,
    name: String?,
    result: Long?,
    errorMessage: String?,
    errorCode: String?,
    additionalData: String?,
    runningCommand: Long?
  ) -> T): Query<T>
  fun selectInfoSisGenericMetricToSend(): Query<SelectInfoSisGenericMetricToSend>
  fun selectLastRowIdFromInfoSisGenericMetricData(): Query<Long>
  fun insertInfoSisGenericMetricData(idInfoSisGenericMetric: String, idMetric: Long)
  fun insertTableInfoSisGenericMetric(
    idInfoSisGenericMetric: String,
    timeMetric: Long?,
    appVersion: String?,
    appName: String?,
    accountName: String?,
    name: String?,
    result: Long?,
    errorMessage: String?,
    errorCode: String?,
    additionalData: String?,
    runningCommand: Long?
  )
}
