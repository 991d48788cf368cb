/*
 * Marker tying the onboarding metric classes to one metric API type.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data

import br.com.obnelia.pagseguro.lib.metrics.api.common.data.IMetric

interface IOnboardingMetric : IMetric
