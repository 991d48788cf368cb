package br.com.obnelia.pagseguro.lib.metrics.v2.scheduler

import android.content.Context

import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope

import kotlin.reflect.typeOf

internal object ContextInjectProvider : () -> Context {
    // Resolves the Context registered in the global injection scope
    override fun invoke(): Context {
        // The cast throws if the registered instance is null or not a Context.
        return GlobalScope.getInstance(ContextInjectType(typeOf<Context>()).type) as Context
    }
}
