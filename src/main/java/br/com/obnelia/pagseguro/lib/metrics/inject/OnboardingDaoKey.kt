/*
 * Typed key over the OnboardingDao KType, under which MetricsInitializer registers the onboarding
 * DAO.
 */
package br.com.obnelia.pagseguro.lib.metrics.inject

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.dao.OnboardingDao

import kotlin.reflect.KType

internal class OnboardingDaoKey(type: KType) : FullInjectType<OnboardingDao>(type)
