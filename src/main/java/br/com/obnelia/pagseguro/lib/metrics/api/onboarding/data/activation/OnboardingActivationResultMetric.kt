/*
 * Holds an onboarding activation's status and error fields as a metric, and its
 * shouldClearUniqueIdAfter override returns true.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.activation

data class OnboardingActivationResultMetric(
    val statusResult: String?,
    val errorCode: String?,
    val errorMessage: String?
) : OnboardingActivationMetric() {
    override fun shouldClearUniqueIdAfter() = true
}
