/*
 * An immutable, serializable value object holding fourteen optional Int style values for headers,
 * content text, buttons, SMS input fields and lines. Its only custom behavior is a toString that
 * lists every field in hexadecimal.
 */
package br.com.obnelia.pagseguro.lib.commonui.common.model

import java.io.Serializable

/**
 * Every field defaults to null, so callers set only the values they need. The data-class equals,
 * hashCode and copy cover all fourteen fields.
 */
data class PlugPagStyleData(
    val headTextColor: Int? = null,
    val headBackgroundColor: Int? = null,
    val contentTextColor: Int? = null,
    val contentTextValue1Color: Int? = null,
    val contentTextValue2Color: Int? = null,
    val positiveButtonTextColor: Int? = null,
    val positiveButtonBackground: Int? = null,
    val negativeButtonTextColor: Int? = null,
    val negativeButtonBackground: Int? = null,
    val genericButtonBackground: Int? = null,
    val genericButtonTextColor: Int? = null,
    val genericSmsEditTextBackground: Int? = null,
    val genericSmsEditTextTextColor: Int? = null,
    val lineColor: Int? = null
) : Serializable {
    private companion object {
        /**
         * A fixed serialVersionUID keeps serialized instances readable while it stays 1. Changing
         * it makes earlier serialized forms fail with InvalidClassException.
         */
        private const val serialVersionUID = 1L
    }

    /**
     * Replaces the generated toString with unsigned hex. For example, -16777216 prints as
     * ff000000, and a null field prints as null because let is skipped.
     */
    override fun toString(): String {
        // trimMargin strips each line up to and including its leading | and drops the blank first
        // and last lines, so the output begins with "PlugPagStyleData [".
        return """
      |PlugPagStyleData [
      |  headTextColor: ${headTextColor?.let { Integer.toHexString(it) }}
      |  headBackgroundColor: ${headBackgroundColor?.let { Integer.toHexString(it) }}
      |  contentTextColor: ${contentTextColor?.let { Integer.toHexString(it) }}
      |  contentTextValue1Color: ${contentTextValue1Color?.let { Integer.toHexString(it) }}
      |  contentTextValue2Color: ${contentTextValue2Color?.let { Integer.toHexString(it) }}
      |  positiveButtonTextColor: ${positiveButtonTextColor?.let { Integer.toHexString(it) }}
      |  positiveButtonBackground: ${positiveButtonBackground?.let { Integer.toHexString(it) }}
      |  negativeButtonTextColor: ${negativeButtonTextColor?.let { Integer.toHexString(it) }}
      |  negativeButtonBackground: ${negativeButtonBackground?.let { Integer.toHexString(it) }}
      |  genericButtonBackground: ${genericButtonBackground?.let { Integer.toHexString(it) }}
      |  genericButtonTextColor: ${genericButtonTextColor?.let { Integer.toHexString(it) }}
      |  genericSmsEditTextBackground: ${genericSmsEditTextBackground?.let { Integer.toHexString(it) }}
      |  genericSmsEditTextTextColor: ${genericSmsEditTextTextColor?.let { Integer.toHexString(it) }}
      |  lineColor: ${lineColor?.let { Integer.toHexString(it) }}
      |]
    """.trimMargin()
    }
}
