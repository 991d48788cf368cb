/*
 * Base for onboarding tutorial metrics; idTutorialCommand is lateinit, so reading it before the
 * API sets it throws UninitializedPropertyAccessException.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.tutorial

import br.com.obnelia.pagseguro.lib.metrics.api.common.data.IMetricWithUniqueId
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.IOnboardingMetric

/** Metrics stored together under one [idTutorialCommand], which the API sets. */
abstract class OnboardingTutorialMetric : IOnboardingMetric, IMetricWithUniqueId {
    lateinit var idTutorialCommand: String
}
