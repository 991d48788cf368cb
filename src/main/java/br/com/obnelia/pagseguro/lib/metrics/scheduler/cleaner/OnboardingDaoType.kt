/*
 * Binds a KType to FullInjectType with OnboardingDao as its type argument; OnboardingDaoProvider
 * reads back its type for the lookup.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler.cleaner

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.dao.OnboardingDao
import kotlin.reflect.KType

internal class OnboardingDaoType(type: KType): FullInjectType<OnboardingDao>(type)
