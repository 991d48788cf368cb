package br.com.obnelia.pagseguro.lib.metrics.extensions

import android.os.Bundle
import androidx.core.os.bundleOf

/** Methods for obtain value from Bundle, and auxiliary methods. */
private const val EMPTY_STRING = ""
/**
 * 999 is returned when the key is absent or holds another type, so a stored 999 cannot be told
 * apart from a missing value.
 */
private const val DOUBLE_VALUE_NOT_DECLARED = 999.0
private const val INT_VALUE_NOT_DECLARED = 999
private const val LONG_VALUE_NOT_DECLARED: Long = 999
/**
 * A missing char reads as "0" after getValueCharToString.
 */
private const val CHAR_VALUE_NOT_DECLARED: Char = '0'

internal fun Bundle.getValueInt(key: String): Int = this.getInt(key, INT_VALUE_NOT_DECLARED)

internal fun Bundle.getValueLong(key: String): Long = this.getLong(key, LONG_VALUE_NOT_DECLARED)

internal fun Bundle.getValueDouble(key: String): Double = this.getDouble(key, DOUBLE_VALUE_NOT_DECLARED)

internal fun Bundle.getValueCharToString(key: String): String = this.getChar(key, CHAR_VALUE_NOT_DECLARED).toString()

/** Convert a Map to list with SanitizedPairs. */
internal fun Map<String, Any?>.toSanitizedList() = this.map {
    // Null values become an empty String, so every key lands in the Bundle with a non-null value.
    it.key to (it.value ?: EMPTY_STRING)
}

/** Convert a Map to Bundle. */
internal fun Map<String, Any?>.toBundle() = bundleOf(*this.toSanitizedList().toTypedArray())
