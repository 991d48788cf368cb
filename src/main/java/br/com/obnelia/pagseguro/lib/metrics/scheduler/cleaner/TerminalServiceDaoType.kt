/*
 * Binds a KType to FullInjectType with TerminalServiceDao as its type argument;
 * TerminalServiceDaoProvider reads back its type for the lookup.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler.cleaner

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.dao.TerminalServiceDao
import kotlin.reflect.KType

internal class TerminalServiceDaoType(type: KType): FullInjectType<TerminalServiceDao>(type)
