/*
 * Null arrays read as empty; text is decoded as UTF-8 but encoded as ISO-8859-1.
 */
package br.com.obnelia.pagseguro.lib.tlv.delivery.extension

fun ByteArray?.orEmpty(): ByteArray = this ?: ByteArray(0)

fun ByteArray.toMobileUtf8(): String = toString(Charsets.UTF_8)

fun String.toISO88591ByteArray(): ByteArray = toByteArray(Charsets.ISO_8859_1)
