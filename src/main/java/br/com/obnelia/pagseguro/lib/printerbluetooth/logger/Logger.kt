/*
 * Debug-only logging that writes plain messages, request and response dumps line by line, and byte
 * dumps as a hex/ASCII table followed by a per-tag breakdown. Every public method goes through
 * logging. It runs the block against PlatformLogger only when PrinterBluetoothBuildConfig.isDebug
 * is true. It also wraps the block in runCatching, so a failure while formatting or parsing is
 * dropped instead of reaching the caller.
 */
package br.com.obnelia.pagseguro.lib.printerbluetooth.logger

import br.com.obnelia.pagseguro.lib.printerbluetooth.config.PrinterBluetoothBuildConfig
import br.com.obnelia.pagseguro.lib.tlv.delivery.constant.TerminalConstant
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.getMessageType
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.tagsMap
import br.com.obnelia.pagseguro.lib.tlv.delivery.request.Request
import br.com.obnelia.pagseguro.lib.tlv.delivery.response.Response
import okio.ByteString

object Logger {
    private const val DEFAULT_TAG = "LibPrinterBluetooth"
    private const val REQUEST_TAG = "MessageRequest"
    private const val RESPONSE_TAG = "MessageResponse"
    private const val BYTES_TAG = "MessageBytes"

    // Format utilities
    private const val BYTES_HEX_PART_SIZE = 48
    private const val BYTES_ASC_PART_SIZE = 16
    /**
     * 48 is 16 bytes at three characters each ("XX "), plus 16 ASCII characters and the two '|'
     * separators, giving 66 characters per row.
     */
    private const val BYTES_LINE_SIZE = BYTES_HEX_PART_SIZE + BYTES_ASC_PART_SIZE + 2
    private const val WHITESPACE_CHAR = ' '
    private const val PERIOD_CHAR = '.'
    private const val BYTES_LINE_PARTS_SEPARATOR = "|"
    private const val BYTES_HEADER = " 0  1  2  3  4  5  6  7  8  9  A  B  C  D  E  F |0123456789ABCDEF|"
    private const val BYTES_HEADER_SEPARATOR = "------------------------------------------------------------------"

    fun log(message: String, t: Throwable? = null) {
        logging {
            log(DEFAULT_TAG, message, t)
        }
    }

    fun dumpRequest(request: Request) {
        logging {
            log(REQUEST_TAG, "*******************************")
            log(REQUEST_TAG, "DUMPING MSG REQUEST")
            log(REQUEST_TAG, "*******************************")
            request.toString().splitNewLine().forEach {
                log(REQUEST_TAG, it)
            }
        }
    }

    fun dumpResponse(response: Response) {
        logging {
            log(RESPONSE_TAG, "*******************************")
            log(RESPONSE_TAG, "DUMPING MSG RESPONSE")
            log(RESPONSE_TAG, "*******************************")
            response.toString().splitNewLine().forEach {
                log(RESPONSE_TAG, it)
            }
        }
    }

    fun dumpBytes(bytes: ByteString) {
        // The raw table is logged first, so the bytes still appear even when the tag breakdown
        // stops early or fails.
        dumpCompleteBuffer(bytes)
        dumpDescribeTagsFromBuffer(bytes)
    }

    private fun dumpDescribeTagsFromBuffer(bytes: ByteString) {
        logging {
            // Buffers shorter than 13 bytes are not parsed by getMessageType or tagsMap;
            // return@logging leaves only this lambda.
            if (bytes.size < 13) {
                log(BYTES_TAG, "Invalid message. Cannot describe the tags.")
                return@logging
            }
            val messageType = bytes.getMessageType()
            val tagsMap = bytes.tagsMap()
            log(BYTES_TAG, "***************************************************************")
            log(BYTES_TAG, format("DUMPING MSG [%04X] NTAGS: %d", messageType, tagsMap.size))
            log(BYTES_TAG, "***************************************************************")
            tagsMap.forEach {
                val tagDescription = TerminalConstant.TAG_NAME[it.key] ?: "TAG UNKNOW"
                // Values of up to 100 bytes print as spaced hex pairs plus a printable view, so
                // bytes 0x41 0x0A give "41 0A (A.)"; longer values print only "TOO LONG".
                val dumpTagData = if (it.value.size <= 100) {
                    val tagContent = it.value.hex().uppercase()
                        .chunked(2)
                        .joinToString(" ")
                    // Only bytes 32..126 are shown as characters; since Byte is signed, values of
                    // 0x80 and above are negative and also become '.'.
                    val tagContentOnlyReadValues = it.value.toByteArray().map { char ->
                        if (char in 32..126) char.toInt().toChar() else PERIOD_CHAR
                    }.joinToString("")
                    format("[%04X][%s]: %s (%s)", it.key, tagDescription, tagContent, tagContentOnlyReadValues)
                } else {
                    format("[%04X][%s]: TOO LONG", it.key, tagDescription)
                }
                log(BYTES_TAG, dumpTagData)
            }
        }
    }

    private fun dumpCompleteBuffer(bytes: ByteString) {
        logging {
            log(BYTES_TAG, "DUMPING MSG [size=${bytes.size}]")
            log(BYTES_TAG, BYTES_HEADER)
            log(BYTES_TAG, BYTES_HEADER_SEPARATOR)
            val asciiValue = StringBuilder(BYTES_ASC_PART_SIZE)
            val hexValue = StringBuilder(BYTES_HEX_PART_SIZE)
            // Example: 20 bytes give one full row at byte 16 and a second row of 4 bytes. Padding
            // the hex part to 48 and the ASCII part to 16 keeps the '|' columns aligned. An empty
            // ByteString prints only the header and separators.
            bytes.toByteArray().forEachIndexed { index, byte ->
                val realIndex = index + 1
                asciiValue.append(if (bytes[index] in 32..126) byte.toInt().toChar() else PERIOD_CHAR)
                hexValue.append(format("%02X ", byte))
                // realIndex is 1-based, so a row closes after every 16th byte and after the last
                // byte.
                if (realIndex % 16 == 0 || realIndex == bytes.size) {
                    log(
                        BYTES_TAG,
                        StringBuilder(BYTES_LINE_SIZE)
                            .append(hexValue.padEnd(BYTES_HEX_PART_SIZE, WHITESPACE_CHAR))
                            .append(BYTES_LINE_PARTS_SEPARATOR)
                            .append(asciiValue.padEnd(BYTES_ASC_PART_SIZE, WHITESPACE_CHAR))
                            .append(BYTES_LINE_PARTS_SEPARATOR)
                            .toString()
                    )
                    // Both builders are reused for each row, so they must be emptied before the
                    // next byte is appended.
                    asciiValue.clear()
                    hexValue.clear()
                }
            }
            log(BYTES_TAG, BYTES_HEADER_SEPARATOR)
        }
    }

    private fun logging(block: PlatformLogger.() -> Unit) {
        executeOnDebug {
            // The runCatching result is discarded, so an exception thrown while logging is lost
            // without any trace.
            runCatching {
                block(PlatformLogger)
            }
        }
    }

    private fun executeOnDebug(block: () -> Unit) {
        if (PrinterBluetoothBuildConfig.isDebug) {
            block()
        }
    }

    /**
     * Splits on '\n' only, so text with "\r\n" line endings keeps a trailing '\r' on each logged
     * line.
     */
    private fun String.splitNewLine(): List<String> = split("\n")
}
