/*
 * Declares the analysis-result statements. One insert links an idAnalysisResult to an idMetric,
 * another stores the analysis fields under the same id, and the select returns each result with
 * its send flags. The plain select overload yields SelectAnalysisResultMetricToSend, while the
 * mapper overload builds any type.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

internal interface AnalysisResultQueries : Transacter {
  /**
   * The flags arrive sendToFirebase first, which is the opposite of TableMetricData's column
   * order, so match them by parameter and not by column position.
   */
  fun <T : Any> selectAnalysisResultMetricToSend(mapper: (
    idAnalysisResult: String,
    idMetric: Long,
    sendToFirebase: Boolean,
    sendToNewRelic: Boolean,
    timeMetric: Long?,
    appVersion: String?,
    appName: String?,
    accountName: String?,
    hasAccountActive: Boolean?,
    name: String?,
    result: String?,
    status: String?,
    message: String?,
    analysisOrigin: String?,
    simOperatorName: String?
  ) -> T): Query<T>
  fun selectAnalysisResultMetricToSend(): Query<SelectAnalysisResultMetricToSend>
  fun selectLastRowIdFromAnalysisResultMetricData(): Query<Long>
  fun insertAnalysisResultMetricData(idAnalysisResult: String, idMetric: Long)
  fun insertTableAnalysisResultMetric(
    idAnalysisResult: String,
    timeMetric: Long?,
    appVersion: String?,
    appName: String?,
    accountName: String?,
    hasAccountActive: Boolean?,
    name: String?,
    result: String?,
    status: String?,
    message: String?,
    analysisOrigin: String?,
    simOperatorName: String?
  )
}
