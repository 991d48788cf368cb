/*
 * Base for startup initializers that register dependencies: create hands GlobalScope to the
 * subclass's initializeDependencies, and InternalInitializer is declared as a dependency so
 * androidx.startup runs it first and the application Context is already registered.
 */
package br.com.obnelia.pagseguro.lib.inject.initializer

import android.content.Context

import androidx.startup.Initializer

import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.scope.InjectScope

abstract class InjectInitializer : Initializer<Unit> {

    final override fun create(context: Context) {
        initializeDependencies(GlobalScope)
    }

    final override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(InternalInitializer::class.java)
    }

    abstract fun initializeDependencies(scope: InjectScope)
}
