/*
 * Typed inject key that lets GlobalScope lookups resolve a Context by its KType.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.scheduler

import android.content.Context

import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType

import kotlin.reflect.KType

internal class ContextInjectType(type: KType) : FullInjectType<Context>(type)
