/*
 * Binds a KType to FullInjectType with MetricDataDao as its type argument; MetricDataDaoProvider
 * reads back its type for the lookup.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler.cleaner

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.common.dao.MetricDataDao
import kotlin.reflect.KType

internal class MetricDataDaoType(type: KType): FullInjectType<MetricDataDao>(type)
