/*
 * Typed key over the OnboardingRepository KType, under which MetricsInitializer registers the
 * onboarding repository instance.
 */
package br.com.obnelia.pagseguro.lib.metrics.inject

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.OnboardingRepository

import kotlin.reflect.KType

internal class OnboardingRepositoryKey(type: KType) :
    FullInjectType<OnboardingRepository>(type)
