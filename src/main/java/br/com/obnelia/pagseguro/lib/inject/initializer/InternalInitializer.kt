package br.com.obnelia.pagseguro.lib.inject.initializer

import android.content.Context

import androidx.startup.Initializer

import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.inject.scope.import

import kotlin.reflect.typeOf

class InternalInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        import(GlobalScope) {
            // Add application context on Global Scope
            // Registers the application context rather than the given one, so the global singleton
            // holds a process-lifetime context.
            val applicationContext = context.applicationContext
            singleton(
                object : FullInjectType<Context>(typeOf<Context>()) {},
                applicationContext
            )
        }
    }

    /**
     * Has no dependencies, so it can run first and other initializers can depend on it.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }

}
