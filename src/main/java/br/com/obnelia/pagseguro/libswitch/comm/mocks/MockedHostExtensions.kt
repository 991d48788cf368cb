/*
 * Converts an even-length hex string to bytes, two characters per byte, so "0AFF" gives 0x0A and
 * -1 (0xFF).
 */
package br.com.obnelia.pagseguro.libswitch.comm.mocks

fun String.decodeHex(): ByteArray {
    if (length % 2 != 0) {
        throw IllegalStateException("Deve ter um comprimento uniforme")
    }
    return chunked(2)
        .map { it.toInt(16).toByte() }
        .toByteArray()
}
