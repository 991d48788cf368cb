/*
 * Returns a new random version-4 UUID in its standard 36-character text form.
 */
package br.com.obnelia.pagseguro.lib.metrics.uuid

import java.util.UUID

internal object RandomUUID {
    fun generate(): String = UUID.randomUUID().toString()
}
