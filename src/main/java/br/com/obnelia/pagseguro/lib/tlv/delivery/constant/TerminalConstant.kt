/*
 * Gives each terminal message tag number a name for log output; a tag missing from the map simply
 * has no entry.
 */
package br.com.obnelia.pagseguro.lib.tlv.delivery.constant

/** Names of the terminal message tags, for the logs. */
object TerminalConstant {
    val TAG_NAME: Map<Int, String> = mapOf(
        0x0001 to "ERROR CODE",
        0x0002 to "ERROR MESSAGE",
        0x0003 to "DATE TIME",
        0x0004 to "REQUEST SEND LOG",
        0x0005 to "SERIAL NUMBER",
        0x0006 to "ENABLE SEND METRICS",
        0x0007 to "NETWORK PREFERENCE",
        0x0019 to "FIRMWARE",
        0x0020 to "BC VERSION",
        0x0021 to "SO TLV VERSION",
        0x0022 to "APP NAME",
        0x0023 to "APP VERSION",
        0x0BB1 to "PRINT STATUS",
        0x0BB2 to "PRINT SIZE",
        0x0BB3 to "PRINT MORE DATA",
        0x0BB4 to "PRINT CRC32",
        0x0BB5 to "PRINT PAGE",
        0x0BB6 to "PRINT COMPRESS",
        0x0BB7 to "PRINT DATA",
    )
}
