/*
 * Acts as a () -> TerminalServiceDao supplier. Each invoke wraps the reified KType in
 * TerminalServiceDaoType, passes its type to GlobalScope.getInstance, and caches nothing itself.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler.cleaner

import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.dao.TerminalServiceDao
import kotlin.reflect.typeOf

// Resolves the DAO from the global injection scope.
internal object TerminalServiceDaoProvider: ()-> TerminalServiceDao {

    override fun invoke(): TerminalServiceDao {
        return GlobalScope.getInstance(
            TerminalServiceDaoType(
                typeOf<TerminalServiceDao>()
            ).type
        )
    }
}
