/*
 * Records an onboarding step event's name, type and app information as a steps metric.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.steps

import br.com.obnelia.pagseguro.lib.device.clock.Clock
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.AppInformationOnboarding

data class OnboardingStepsMetricEvent(
    val name: String?,
    val type: String?,
    val timeMetric: Long = Clock.currentTimeMillis(),
    val appInformation: AppInformationOnboarding
) : OnboardingStepsMetric()
