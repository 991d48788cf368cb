/*
 * Tutorial metric with the all-permissions result, which may be null, and the bound app and device
 * details.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.tutorial

import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.AppInformationOnboarding

data class OnboardingTutorialMetricPermissions(
    val allPermissionGranted: Boolean?,
    val appInformation: AppInformationOnboarding
) : OnboardingTutorialMetric()
