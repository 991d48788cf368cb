/*
 * Typed key over the PlugPagDao KType, under which MetricsInitializer registers this DAO.
 */
package br.com.obnelia.pagseguro.lib.metrics.inject

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.dao.PlugPagDao

import kotlin.reflect.KType

internal class PlugPagDaoKey(type: KType) : FullInjectType<PlugPagDao>(type)
