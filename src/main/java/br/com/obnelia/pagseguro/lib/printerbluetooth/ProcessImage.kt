/*
 * File helpers for image data: existence and empty-path checks, raw reads, in-memory GZIP
 * compression and CRC32 checksums, plus a fixed platform code.
 */
package br.com.obnelia.pagseguro.lib.printerbluetooth

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.CRC32
import java.util.zip.GZIPOutputStream

internal object ProcessImage {

    fun isExists(path: String): Boolean {
        return File(path).exists()
    }

    fun isEmptyOrNull(path: String): Boolean {
        return path.isEmpty()
    }

    fun getBytes(path: String): ByteArray {
        return File(path).readBytes()
    }

    fun compressWithGZip(path: String): ByteArray {
        val baos = ByteArrayOutputStream()
        val fileByte = File(path).readBytes()
        // use closes the GZIP stream before toByteArray, which writes the GZIP trailer; reading
        // the bytes any earlier would give incomplete output.
        GZIPOutputStream(baos).use { it.write(fileByte) }

        return baos.toByteArray()
    }

    fun getHash(buffer: ByteArray): Long {
        val crc32 = CRC32()
        crc32.update(buffer)
        return crc32.value
    }

    fun getVersionSOTLV(): String {
        return PLATAFORM_CODE_ANDROID
    }

    private const val PLATAFORM_CODE_ANDROID: String = "2"
}
