/*
 * Base for onboarding button metrics; idButtonsCommand is lateinit, so reading it before the API
 * sets it throws UninitializedPropertyAccessException.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.buttons

import br.com.obnelia.pagseguro.lib.metrics.api.common.data.IMetricWithUniqueId
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.IOnboardingMetric

/** Metrics stored together under one [idButtonsCommand], which the API sets. */
abstract class OnboardingButtonsMetric : IOnboardingMetric, IMetricWithUniqueId {
    lateinit var idButtonsCommand: String
}
