/*
 * Splits byte arrays into fixed-size chunks with progress logging, and forwards hashing and string
 * checks to ProcessImage.
 */
package br.com.obnelia.pagseguro.lib.printerbluetooth.extension

import br.com.obnelia.pagseguro.lib.printerbluetooth.ProcessImage
import br.com.obnelia.pagseguro.lib.printerbluetooth.logger.Logger

internal fun ByteArray.split(splitSize: Int): ArrayList<ByteArray> {
    val list = ArrayList<ByteArray>()
    Logger.log("Tamanho da imagem e ${this.size}")
    // Arrays shorter than splitSize come back as one whole chunk; an empty array makes the divisor
    // zero, so the division below throws ArithmeticException.
    val divisor = if (this.size < splitSize) this.size else splitSize
    val ammounBuffer = this.size / divisor
    Logger.log("Cabe tantos buffer $ammounBuffer de $divisor bytes")
    val restBuffer = this.size.mod(divisor)
    Logger.log("Resto dd buffer : $restBuffer")

    var start = 0
    var end = divisor
    // Example: size 10 and splitSize 4 give two full chunks [0,4) and [4,8), then the remainder
    // chunk [8,10).
    for (i in 0 until ammounBuffer) {
        println("Buffer : $i Start:${start} - End: $end b")
        list.add(this.copyOfRange(start, end))
        start = end
        end += divisor
    }
    if (restBuffer > 0) {
        Logger.log("Adicionando  o resto de $restBuffer bytes")
        list.add(this.copyOfRange(start, start + restBuffer))
    }
    Logger.log("Tamanho da lista  : ${list.size}")
    return list
}


internal fun ByteArray.crc32Hash(): Long = ProcessImage.getHash(this)

internal fun String.isExists(): Boolean = ProcessImage.isExists(this)

internal fun String.isEmptyOrNull(): Boolean = ProcessImage.isEmptyOrNull(this)
