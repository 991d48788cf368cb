/*
 * idStepsCommand and idMetric are getters over the constructor fields, adding no state to equals
 * or copy.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.steps

/** Links the metric id to its TableMetricData row. */
data class OnboardingStepsMetricData(val idMetricStepsMetric: String, val idMetricData: Long) {
    val idStepsCommand: String get() = idMetricStepsMetric
    val idMetric: Long get() = idMetricData
}
