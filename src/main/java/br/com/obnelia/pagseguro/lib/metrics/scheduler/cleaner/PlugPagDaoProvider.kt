/*
 * Acts as a () -> PlugPagDao supplier. Each invoke wraps the reified KType in PlugPagDaoType,
 * passes its type to GlobalScope.getInstance, and caches nothing itself.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler.cleaner

import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.dao.PlugPagDao
import kotlin.reflect.typeOf

// Resolves the DAO from the global injection scope.
internal object PlugPagDaoProvider: ()-> PlugPagDao {

    override fun invoke(): PlugPagDao {
        return GlobalScope.getInstance(
            PlugPagDaoType(
                typeOf<PlugPagDao>()
            ).type
        )
    }
}
