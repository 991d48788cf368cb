/*
 * Binds a KType to FullInjectType with PlugPagDao as its type argument; PlugPagDaoProvider reads
 * back its type for the lookup.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler.cleaner

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.dao.PlugPagDao
import kotlin.reflect.KType

internal class PlugPagDaoType(type: KType): FullInjectType<PlugPagDao>(type)
