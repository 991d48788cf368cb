/*
 * idButtonsCommand and idMetric alias the constructor fields and take no part in equals or copy.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.buttons

/** Links the metric id to its TableMetricData row. */
data class OnboardingButtonsMetricData(val idMetricButtonsMetric: String, val idMetricData: Long) {
    val idButtonsCommand: String get() = idMetricButtonsMetric
    val idMetric: Long get() = idMetricData
}
