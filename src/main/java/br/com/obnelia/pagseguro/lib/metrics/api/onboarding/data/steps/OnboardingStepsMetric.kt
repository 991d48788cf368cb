/*
 * Base for onboarding step metrics; idStepsCommand is lateinit, so reading it before the API sets
 * it throws UninitializedPropertyAccessException.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.steps

import br.com.obnelia.pagseguro.lib.metrics.api.common.data.IMetricWithUniqueId
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.IOnboardingMetric

/** Metrics stored together under one [idStepsCommand], which the API sets. */
abstract class OnboardingStepsMetric : IOnboardingMetric, IMetricWithUniqueId {
    lateinit var idStepsCommand: String
}
