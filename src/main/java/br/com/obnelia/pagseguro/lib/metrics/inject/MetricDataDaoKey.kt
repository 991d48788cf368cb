/*
 * Typed key over the MetricDataDao KType, under which MetricsInitializer registers the metric data
 * DAO.
 */
package br.com.obnelia.pagseguro.lib.metrics.inject

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.common.dao.MetricDataDao

import kotlin.reflect.KType

internal class MetricDataDaoKey(type: KType) : FullInjectType<MetricDataDao>(type)
