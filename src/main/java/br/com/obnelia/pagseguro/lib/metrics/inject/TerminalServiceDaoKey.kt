/*
 * Typed key over the TerminalServiceDao KType, under which MetricsInitializer registers the
 * terminal service DAO.
 */
package br.com.obnelia.pagseguro.lib.metrics.inject

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.dao.TerminalServiceDao

import kotlin.reflect.KType

internal class TerminalServiceDaoKey(type: KType) : FullInjectType<TerminalServiceDao>(type)
