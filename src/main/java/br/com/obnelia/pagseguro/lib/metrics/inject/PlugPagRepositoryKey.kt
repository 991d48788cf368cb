/*
 * Typed key over the PlugPagRepository KType, under which MetricsInitializer registers the
 * repository instance.
 */
package br.com.obnelia.pagseguro.lib.metrics.inject

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.PlugPagRepository

import kotlin.reflect.KType

internal class PlugPagRepositoryKey(type: KType) :
    FullInjectType<PlugPagRepository>(type)
