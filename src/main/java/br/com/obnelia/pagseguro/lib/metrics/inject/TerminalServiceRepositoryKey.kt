/*
 * Typed key over the TerminalServiceRepository KType, under which MetricsInitializer registers the
 * repository from getInstance().
 */
package br.com.obnelia.pagseguro.lib.metrics.inject

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.TerminalServiceRepository

import kotlin.reflect.KType

internal class TerminalServiceRepositoryKey(type: KType) :
    FullInjectType<TerminalServiceRepository>(type)
