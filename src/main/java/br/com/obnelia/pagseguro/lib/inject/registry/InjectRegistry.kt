/*
 * Registration side of injection; in InjectScope a repeat registration replaces the earlier one.
 */
package br.com.obnelia.pagseguro.lib.inject.registry

/** Registers one instance per key: given, or made by the provider on the first lookup. */
interface InjectRegistry {
    fun <T> singleton(key: FullInjectType<T>, instance: T)
    fun <T> singleton(key: FullInjectType<T>, provider: () -> T)
}
