/*
 * Records an onboarding button event's name, type and app information as a buttons metric.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.buttons

import br.com.obnelia.pagseguro.lib.device.clock.Clock
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.AppInformationOnboarding

data class OnboardingButtonsMetricEvent(
    val name: String?,
    val type: String?,
    val timeMetric: Long = Clock.currentTimeMillis(),
    val appInformation: AppInformationOnboarding
) : OnboardingButtonsMetric()
