/*
 * The two getters only alias the constructor fields, so equals, hashCode and copy use just those
 * two.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.activation

/** Links the metric id to its TableMetricData row. */
data class OnboardingActivationMetricData(val idMetricActivationMetric: String, val idMetricData: Long) {
    val idActivationCommand: String get() = idMetricActivationMetric
    val idMetric: Long get() = idMetricData
}
