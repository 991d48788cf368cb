/*
 * Typed key over the PlugPagServiceRepository KType, under which MetricsInitializer registers the
 * repository from getInstance().
 */
package br.com.obnelia.pagseguro.lib.metrics.inject

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.PlugPagServiceRepository

import kotlin.reflect.KType

internal class PlugPagServiceRepositoryKey(type: KType) :
    FullInjectType<PlugPagServiceRepository>(type)
