/*
 * Supplies a MetricAuditDao on demand by looking it up in the global injection scope.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler.report

import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.metrics.database.dao.MetricAuditDao
import kotlin.reflect.typeOf

internal object MetricReportCallbackAuditDaoFactory : ()-> MetricAuditDao {
    override fun invoke(): MetricAuditDao {
        // The lookup key is the type held by a MetricReportCallbackAuditDaoType wrapper.
        return GlobalScope.getInstance(
            MetricReportCallbackAuditDaoType(typeOf<MetricAuditDao>()).type
        )
    }
}
