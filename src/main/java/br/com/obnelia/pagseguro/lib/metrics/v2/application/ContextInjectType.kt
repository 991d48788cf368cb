/*
 * Ties Android's Context to the inject registry through its KType.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.application

import android.content.Context

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType

import kotlin.reflect.KType

class ContextInjectType(type: KType) : FullInjectType<Context>(type)
