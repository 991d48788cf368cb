/*
 * Exposes read-only switches for the library, for its workers and for each sending tool. It also
 * gives repeat and flex intervals, in milliseconds, for three periodic jobs: cleaning, sending and
 * resolving pending metrics.
 */
package br.com.obnelia.pagseguro.lib.remoteconfig.api.libmetrics

/** Remote switches and worker intervals of LibMetrics (v1). */
interface ILibMetricsRemoteConfigAPI {
    val isLibEnabled: Boolean
    val isWorkersEnabled: Boolean
    val isNewRelicSendMetricEnabled: Boolean
    val isFirebaseSendMetricEnabled: Boolean
    val repeatIntervalForCleanerInMillis: Long
    val flexIntervalForCleanerInMillis: Long
    val repeatIntervalForSenderInMillis: Long
    val flexIntervalForSenderInMillis: Long
    val repeatIntervalForResolvingPendingInMillis: Long
    val flexIntervalForResolvingPendingInMillis: Long
}
