/*
 * Keeps one Lazy per KType in a ConcurrentHashMap: registering stores it, replacing any earlier
 * entry, and getInstance forces it and casts the value. A provider runs on the first lookup, not
 * at registration, and its result serves every later lookup.
 */
package br.com.obnelia.pagseguro.lib.inject.scope

import br.com.obnelia.pagseguro.lib.inject.factory.InjectFactory
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.inject.registry.InjectRegistry

import java.util.concurrent.ConcurrentHashMap

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/** A registry of singletons looked up by their full type. */
abstract class InjectScope : InjectRegistry, InjectFactory {

    private val providers = ConcurrentHashMap<KType, Lazy<Any?>>()

    override fun <T> singleton(key: FullInjectType<T>, instance: T) {
        // lazyOf wraps the ready instance, so lookups return it without running any code.
        providers[key.type] = lazyOf(instance)
    }

    override fun <T> singleton(key: FullInjectType<T>, provider: () -> T) = singleton(key.type, provider)

    @PublishedApi
    internal fun singleton(type: KType, provider: () -> Any?) {
        providers[type] = lazy(provider)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getInstance(type: KType): T =
        (providers[type] ?: throw IllegalStateException("Nothing registered for $type")).value as T

    /**
     * typeOf<T>() must equal the registered key exactly; Context and Context? are different keys.
     */
    inline fun <reified T> singleton(noinline provider: () -> T) = singleton(typeOf<T>(), provider)

    inline fun <reified T> get(): T = getInstance(typeOf<T>())
}
