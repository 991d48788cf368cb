/*
 * Typed key over the PlugPagServiceDao KType, under which MetricsInitializer registers the
 * PlugPagService DAO.
 */
package br.com.obnelia.pagseguro.lib.metrics.inject

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.dao.PlugPagServiceDao

import kotlin.reflect.KType

internal class PlugPagServiceDaoKey(type: KType) : FullInjectType<PlugPagServiceDao>(type)
