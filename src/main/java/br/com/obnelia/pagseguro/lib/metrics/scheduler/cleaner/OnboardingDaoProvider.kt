/*
 * Acts as a () -> OnboardingDao supplier. Each invoke wraps the reified KType in
 * OnboardingDaoType, passes its type to GlobalScope.getInstance, and caches nothing itself.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler.cleaner

import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.dao.OnboardingDao
import kotlin.reflect.typeOf

// Resolves the DAO from the global injection scope.
internal object OnboardingDaoProvider: ()-> OnboardingDao {

    override fun invoke(): OnboardingDao {
        return GlobalScope.getInstance(
            OnboardingDaoType(
                typeOf<OnboardingDao>()
            ).type
        )
    }
}
