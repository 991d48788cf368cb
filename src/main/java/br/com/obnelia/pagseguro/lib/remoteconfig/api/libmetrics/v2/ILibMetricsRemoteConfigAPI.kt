/*
 * Has no Firebase switch and no pending-resolution intervals; the sender and the cleaner each get
 * a repeat and a flex value in milliseconds.
 */
package br.com.obnelia.pagseguro.lib.remoteconfig.api.libmetrics.v2

/**
 * Remote switches and work intervals of the metrics library (v2).
 */
interface ILibMetricsRemoteConfigAPI {
    val isLibEnabled: Boolean
    val isWorkersEnabled: Boolean
    val isNewRelicSendMetricEnabled: Boolean
    val repeatIntervalForCleanerInMillis: Long
    val flexIntervalForCleanerInMillis: Long
    val repeatIntervalForSenderInMillis: Long
    val flexIntervalForSenderInMillis: Long
}
