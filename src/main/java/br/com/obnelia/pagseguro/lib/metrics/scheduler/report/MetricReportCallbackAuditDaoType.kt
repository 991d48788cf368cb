/*
 * Wraps the MetricAuditDao KType in a FullInjectType subclass, which the report callback factory
 * uses as its injection key.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler.report

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.database.dao.MetricAuditDao
import kotlin.reflect.KType

internal class MetricReportCallbackAuditDaoType(
    type: KType
) : FullInjectType<MetricAuditDao>(type)
