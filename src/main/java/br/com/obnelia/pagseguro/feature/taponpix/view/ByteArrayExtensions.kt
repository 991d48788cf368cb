package br.com.obnelia.pagseguro.feature.taponpix.view

// Status word 0x9000: command completed successfully
fun ByteArray.isValid(): Boolean {
    val index = 2
    // The status word is the last two bytes, so arrays shorter than two bytes, including empty
    // ones, return false.
    return this.size >= 2 &&
            this[this.size - index] == 0x90.toByte() &&
            this[this.size - Byte.SIZE_BYTES] == 0x00.toByte()
}

// Status word 0x6A82: file or application not found
fun ByteArray.isFileNotFound(): Boolean {
    val index = 2
    return this.size >= 2 &&
            this[this.size - index] == 0x6A.toByte() &&
            this[this.size - Byte.SIZE_BYTES] == 0x82.toByte()
}
