/*
 * Ties the PlugPagDao class to a KType so the repository can fetch its DAO by type.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.dao.PlugPagDao
import kotlin.reflect.KType

internal class PlugPagDaoInjectType(
    type: KType
) : FullInjectType<PlugPagDao>(type)
