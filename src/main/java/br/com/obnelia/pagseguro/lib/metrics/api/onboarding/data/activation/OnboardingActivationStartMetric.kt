/*
 * Holds a started activation's code, name, type and app information as an onboarding activation
 * metric.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.activation

import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.AppInformationOnboarding

data class OnboardingActivationStartMetric(
    val code: String?,
    val name: String?,
    val type: String?,
    val appInformation: AppInformationOnboarding
) : OnboardingActivationMetric() {
    /**
     * The result metric overrides the After counterpart instead.
     */
    override fun shouldClearUniqueIdBefore() = true
}
