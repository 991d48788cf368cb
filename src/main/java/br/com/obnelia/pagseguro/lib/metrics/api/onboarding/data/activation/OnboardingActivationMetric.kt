/*
 * Base for onboarding activation metrics; idActivationCommand is lateinit, so reading it before
 * the API sets it throws UninitializedPropertyAccessException.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.activation

import br.com.obnelia.pagseguro.lib.metrics.api.common.data.IMetricWithUniqueId
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.IOnboardingMetric

/** Metrics stored together under one [idActivationCommand], which the API sets. */
abstract class OnboardingActivationMetric : IOnboardingMetric, IMetricWithUniqueId {
    lateinit var idActivationCommand: String
}
