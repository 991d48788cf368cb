/*
 * Keys compare by KType, so List<String> and List<Int> stay apart.
 */
package br.com.obnelia.pagseguro.lib.inject.registry

import kotlin.reflect.KType

/** A registry key: the full type (with its type arguments) an instance is registered under. */
interface InjectType {
    val type: KType
}
