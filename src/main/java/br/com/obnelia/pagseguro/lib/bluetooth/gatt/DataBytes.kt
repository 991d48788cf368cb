/*
 * Frames command strings for sending and formats bytes as text for logs. packData wraps a command
 * as 0x16, the command bytes, 0x17, then a two-byte big-endian CRC-16/XModem. The CRC is computed
 * over the command plus the 0x17 terminator. The private helpers intToByteArray and CRC_XModem
 * serve only packData.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.gatt

import br.com.obnelia.pagseguro.lib.log.SmartLog

object DataBytes {
    @Suppress("unused")
    private const val BYTES = 4
    private val HEX_VOCABLE = "0123456789ABCDEF".toCharArray()

    private fun intToByteArray(a: Int): ByteArray {
        val ret = ByteArray(2)
        // Keeps only the low 16 bits, high byte first: 0x1234 gives [0x12, 0x34].
        ret[0] = (a shr 8 and 0xFF).toByte()
        ret[1] = (a and 0xFF).toByte()
        return ret
    }

    fun hexToString(hex: String): String {
        var s = ""
        // Each two-character pair becomes one char from its hex value, e.g. "4142" gives "AB".
        for (i in 0..hex.length - 1 - Math.floorMod(hex.length - 1, 2) step 2) s += hex.substring(i, i + 2).toInt(16).toChar()
        return s
    }

    /**
     * H E X   C H A R A C T E R S
     */
    @JvmStatic
    fun bytesToHex(bs: ByteArray): String {
        var r = ""
        for (b in bs) {
            // Writes the high nibble then the low nibble, each followed by a space: 0x3C gives "3C
            // ".
            r += HEX_VOCABLE[b.toInt() shr 4 and 0xF]
            r += HEX_VOCABLE[b.toInt() and 0xF]
            r += " "
        }
        return r
    }

    // Each unsigned byte value is followed by a space, including the last one
    @JvmStatic
    fun byteArrayToDecimal(bytes: ByteArray): String {
        var s = ""
        bytes.map { s += "${it.toInt() and 0xff} " }
        return s
    }

    fun packData(cmdStr: String): ByteArray {
        var data = ByteArray(1)
        data[0] = 0x16

        val end = ByteArray(1)
        end[0] = 0x17

        // Holds one lead byte, the command, the terminator and two CRC bytes, so a 3-character
        // command yields 7 bytes.
        val returnData = ByteArray(cmdStr.length + 4)
        var crcInput = ByteArray(cmdStr.length + 1)
        val str = cmdStr.toByteArray()

        // The CRC covers the command and the 0x17 terminator but not the 0x16 lead byte.
        System.arraycopy(str, 0, crcInput, 0, cmdStr.length)
        System.arraycopy(end, 0, crcInput, cmdStr.length, 1)
        val crc = intToByteArray(CRC_XModem(crcInput))
        SmartLog.log("crc16 = ${bytesToHex(crc)}")

        System.arraycopy(data, 0, returnData, 0, 1)
        System.arraycopy(cmdStr.toByteArray(), 0, returnData, 1, cmdStr.length)
        System.arraycopy(end, 0, returnData, cmdStr.length + 1, 1)
        System.arraycopy(crc, 0, returnData, cmdStr.length + 2, 2)

        return returnData
    }

    private fun CRC_XModem(bytes: ByteArray): Int {
        // Processes bits MSB first with polynomial 0x1021. Bits above 16 never feed back, so
        // masking once at the end is enough.
        var crc = 0x00                   // initial value
        val polynomial = 0x1021
        for (b in bytes) {
            for (i in 0..7) {
                val bit = (b.toInt() shr (7 - i) and 1) == 1
                val c15 = (crc shr 15 and 1) == 1
                crc = crc shl 1
                if (c15 xor bit) crc = crc xor polynomial
            }
        }
        crc = crc and 0xffff
        return crc
    }
}
