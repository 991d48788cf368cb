/*
 * Writes diagnostic logs for TLV messages, covering free text, the multi-line toString of requests
 * and responses, and raw message bytes. Every entry point goes through logging, which runs its
 * block only when TlvBuildConfig reports a debug build and drops any exception the block throws,
 * so a failing dump never reaches the caller. dumpBytes first writes a hex-and-ASCII grid of the
 * whole buffer, then a per-tag listing built from the buffer's message type and tag map.
 */
package br.com.obnelia.pagseguro.lib.tlv.logger

import br.com.obnelia.pagseguro.lib.tlv.config.TlvBuildConfig
import br.com.obnelia.pagseguro.lib.tlv.delivery.constant.TerminalConstant
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.getMessageType
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.tagsMap
import br.com.obnelia.pagseguro.lib.tlv.delivery.request.Request
import br.com.obnelia.pagseguro.lib.tlv.delivery.response.Response
import okio.ByteString

@Suppress("unused")
object Logger {
    private const val PERIOD_CHAR = '.'
    private const val WHITESPACE_CHAR = ' '

    private const val BYTES_HEADER_SEPARATOR = "------------------------------------------------------------------"
    /**
     * Grid header: 16 hex columns of three characters each, followed by the 16 ASCII positions
     * between bars.
     */
    private const val BYTES_HEADER =
        " 0  1  2  3  4  5  6  7  8  9  A  B  C  D  E  F |0123456789ABCDEF|"
    private const val BYTES_HEX_PART_SIZE = 48
    private const val BYTES_ASC_PART_SIZE = 16
    /**
     * One grid line is 48 hex characters, a bar, 16 ASCII characters and a bar, which makes 66
     * characters.
     */
    private const val BYTES_LINE_SIZE = BYTES_HEX_PART_SIZE + BYTES_ASC_PART_SIZE + 2
    private const val BYTES_LINE_PARTS_SEPARATOR = "|"

    private const val DEFAULT_TAG = "LibTlv"
    private const val REQUEST_TAG = "MessageRequest"
    private const val RESPONSE_TAG = "MessageResponse"
    private const val BYTES_TAG = "MessageBytes"

    fun log(message: String, t: Throwable? = null) = logging { logger ->
        logger.log(DEFAULT_TAG, message, t)
    }

    /**
     * The multi-line toString is split so that each line becomes its own log entry under the
     * request tag.
     */
    fun dumpRequest(request: Request) {
        logging { logger ->
            logger.log(REQUEST_TAG, "*******************************")
            logger.log(REQUEST_TAG, "DUMPING MSG REQUEST")
            logger.log(REQUEST_TAG, "*******************************")
            splitNewLine(request.toString()).forEach {
                logger.log(REQUEST_TAG, it)
            }
        }
    }

    fun dumpResponse(response: Response) {
        logging { logger ->
            logger.log(RESPONSE_TAG, "*******************************")
            logger.log(RESPONSE_TAG, "DUMPING MSG RESPONSE")
            logger.log(RESPONSE_TAG, "*******************************")
            splitNewLine(response.toString()).forEach {
                logger.log(RESPONSE_TAG, it)
            }
        }
    }

    fun dumpBytes(bytes: ByteString) {
        dumpCompleteBuffer(bytes)
        dumpDescribeTagsFromBuffer(bytes)
    }

    private fun dumpDescribeTagsFromBuffer(bytes: ByteString) {
        logging { logger ->
            if (bytes.size < 13) {
                logger.log(BYTES_TAG, "Invalid message. Cannot describe the tags.")
                return@logging
            }

            val msgType = bytes.getMessageType()
            val tagsMap = bytes.tagsMap()

            logger.log(BYTES_TAG, "***************************************************************")
            logger.log(BYTES_TAG, logger.format("DUMPING MSG [%04X] NTAGS: %d", msgType, tagsMap.size))
            logger.log(BYTES_TAG, "***************************************************************")

            tagsMap.forEach { (key, value) ->
                val tagName = TerminalConstant.TAG_NAME[key] ?: "TAG UNKNOW"
                // Values longer than 100 bytes show only the tag number and name. For example, a
                // two-byte value 0x41 0x0A prints as "41 0A (A.)".
                val tagValue = if (value.size > 100) {
                    logger.format("[%04X][%s]: TOO LONG", key, tagName)
                } else {
                    val description = value.hex().uppercase().chunked(2).joinToString(" ")
                    // Printable ASCII bytes as-is, everything else as a period
                    val ascii = value.toByteArray()
                        .map { if (it in 32..126) it.toChar() else PERIOD_CHAR }
                        .joinToString("")
                    logger.format("[%04X][%s]: %s (%s)", key, tagName, description, ascii)
                }
                logger.log(BYTES_TAG, tagValue)
            }
        }
    }

    private fun dumpCompleteBuffer(bytes: ByteString) {
        logging { logger ->
            logger.log(BYTES_TAG, "DUMPING MSG [size=${bytes.size}]")
            logger.log(BYTES_TAG, BYTES_HEADER)
            logger.log(BYTES_TAG, BYTES_HEADER_SEPARATOR)
            val ascBuffer = StringBuilder(BYTES_ASC_PART_SIZE)
            val hexBuffer =  StringBuilder(BYTES_HEX_PART_SIZE)
            // Bytes accumulate into both buffers, and a line is flushed every 16 bytes and at the
            // last byte. For example, 20 bytes produce one full line and a second line whose 4 hex
            // pairs are padded to 48 characters and whose 4 ASCII characters are padded to 16.
            bytes.toByteArray().forEachIndexed { index, byte ->
                val char = bytes[index]
                // Bytes are signed, so 0x80 to 0xFF are negative, fall outside 32..126 and print
                // as a period, just like control bytes.
                ascBuffer.append(if (char in 32..126) char.toChar() else PERIOD_CHAR)
                hexBuffer.append(logger.format("%02X ", byte))
                if ((index + 1) % BYTES_ASC_PART_SIZE == 0 || index + 1 == bytes.size) {
                    val line = StringBuilder(BYTES_LINE_SIZE)
                        .append(hexBuffer.toString().padEnd(BYTES_HEX_PART_SIZE, WHITESPACE_CHAR))
                        .append(BYTES_LINE_PARTS_SEPARATOR)
                        .append(ascBuffer.toString().padEnd(BYTES_ASC_PART_SIZE, WHITESPACE_CHAR))
                        .append(BYTES_LINE_PARTS_SEPARATOR)
                        .toString()
                    logger.log(BYTES_TAG, line)
                    // Both buffers are cleared and reused for the next 16-byte line.
                    ascBuffer.clear()
                    hexBuffer.clear()
                }
            }
            logger.log(BYTES_TAG, BYTES_HEADER_SEPARATOR)
        }
    }

    private fun executeOnDebug(block: () -> Unit) {
        if (TlvBuildConfig.isDebug())
            block()
    }

    /**
     * runCatching discards the failure, so an exception inside a dump is neither logged nor
     * rethrown, and the output stops partway.
     */
    private fun logging(block: (PlatformLogger) -> Unit) {
        executeOnDebug {
            runCatching { block(PlatformLogger) }
        }
    }

    /**
     * Splits only on "\n", so any "\r" stays on the line; an empty string yields one empty entry.
     */
    private fun splitNewLine(str: String): List<String> =
        str.split("\n")
}
