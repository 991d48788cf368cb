/*
 * Wraps the MetricAuditDao KType in its own FullInjectType subclass, which
 * ReportSenderAuditDaoFactory uses as its lookup key.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler.report

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.database.dao.MetricAuditDao
import kotlin.reflect.KType

internal class ReportSenderAuditDaoType(
    type: KType
) : FullInjectType<MetricAuditDao>(type)
