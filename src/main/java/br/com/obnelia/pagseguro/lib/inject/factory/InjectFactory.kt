/*
 * Lookup side of injection; InjectScope throws IllegalStateException for an unregistered type.
 */
package br.com.obnelia.pagseguro.lib.inject.factory

import kotlin.reflect.KType

/** Gives the instance registered under a type. */
interface InjectFactory {
    fun <T> getInstance(type: KType): T
}
