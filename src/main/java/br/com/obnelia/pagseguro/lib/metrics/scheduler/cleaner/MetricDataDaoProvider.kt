/*
 * Acts as a () -> MetricDataDao supplier. Each invoke wraps the reified KType in
 * MetricDataDaoType, passes its type to GlobalScope.getInstance, and caches nothing itself.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler.cleaner

import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.metrics.api.common.dao.MetricDataDao
import kotlin.reflect.typeOf

// Resolves the DAO from the global injection scope.
internal object MetricDataDaoProvider: ()-> MetricDataDao {

    override fun invoke(): MetricDataDao {
        return GlobalScope.getInstance(
            MetricDataDaoType(
                typeOf<MetricDataDao>()
            ).type
        )
    }
}
