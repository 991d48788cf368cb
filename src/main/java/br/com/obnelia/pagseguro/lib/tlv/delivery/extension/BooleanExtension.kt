/*
 * Converts booleans to and from "1"/"0" strings; only exactly "1" reads back as true, and null
 * gives false.
 */
package br.com.obnelia.pagseguro.lib.tlv.delivery.extension

private const val STRING_BOOL_FALSE = "0"
private const val STRING_BOOL_TRUE = "1"

fun Boolean.toMobileBoolStr(): String {
    return if (this) STRING_BOOL_TRUE else STRING_BOOL_FALSE
}

fun String?.toMobileBoolean(): Boolean {
    return this != null && this.isNotBlank() && this == "1"
}
