/*
 * Turns a string-keyed map into a list of key-value pairs, then into an Android Bundle or into
 * chunks of at most maxSize pairs.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.extension

import android.os.Bundle
import androidx.core.os.bundleOf

internal fun Map<String, Any?>.toSanitizedList(): List<Pair<String, Any?>> {
    return this.map { it.key to it.value }
}

internal fun Map<String, Any?>.toBundle(): Bundle {
    return bundleOf(* this.toSanitizedList().toTypedArray())
}

/**
 * chunked throws if maxSize is not positive, and the last chunk may be shorter.
 */
internal fun Map<String, Any?>.splitAttributesBySize(maxSize: Int): List<List<Pair<String, Any?>>> {
    return this.toSanitizedList().chunked(maxSize)
}
