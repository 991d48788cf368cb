/*
 * Gives an Android Context, on each call, from the global inject scope, keyed by Context's type.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.application

import android.content.Context

import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope

import kotlin.reflect.typeOf

object ContextInjector : () -> Context {

    override fun invoke(): Context =
        GlobalScope.getInstance(ContextInjectType(typeOf<Context>()).type)
}
