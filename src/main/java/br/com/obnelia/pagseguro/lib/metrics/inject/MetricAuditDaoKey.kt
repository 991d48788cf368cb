/*
 * Typed key over the MetricAuditDao KType, under which MetricsInitializer registers the audit DAO.
 */
package br.com.obnelia.pagseguro.lib.metrics.inject

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.database.dao.MetricAuditDao

import kotlin.reflect.KType

internal class MetricAuditDaoKey(type: KType) : FullInjectType<MetricAuditDao>(type)
