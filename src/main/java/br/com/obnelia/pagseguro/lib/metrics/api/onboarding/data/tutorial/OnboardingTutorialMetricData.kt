/*
 * idTutorialCommand and idMetric read the constructor fields, so equality rests on those two
 * alone.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.tutorial

/** Links the metric id to its TableMetricData row. */
data class OnboardingTutorialMetricData(val idMetricTutorialMetric: String, val idMetricData: Long) {
    val idTutorialCommand: String get() = idMetricTutorialMetric
    val idMetric: Long get() = idMetricData
}
