/*
 * Parses a byte buffer of tag-length-value records into Tag objects, reading fixed-width ids and
 * big-endian lengths that follow a fixed header. The values of selected tags are parsed again as
 * nested buffers that use one-byte ids and a two-byte header. All parsing happens at construction:
 * init runs decode, which fills message, tags and switchTLV, so they are ready as soon as the
 * object exists. getTag searches this buffer first and then the nested buffers depth-first. Index
 * and argument errors inside a tag or a nested buffer are logged through SmartLog, and parsing
 * carries on.
 */
package br.com.obnelia.pagseguro.libswitch.comm.mocks.tlv

import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.lib.tlv.delivery.extension.toMobileUtf8
import kotlin.math.min

/**
 * The defaults describe the outer layout: a two-byte message code at offset 5 and records from
 * offset 13. Nested buffers use one-byte ids, a message code at offset 0 and records from offset
 * 2.
 */
class PagsTLV(
    private val content: ByteArray,
    private val tagSize: Int = MOBILE_TAG_SIZE,
    private val messagePos: Int = MOBILE_MESSAGE_POSITION,
    private val headSize: Int = MOBILE_HEAD_SIZE,
) {
    companion object {
        private const val HEX_FORMAT = "%02X"

        /**
         * Records are parsed only when the buffer holds at least headSize plus this many bytes,
         * e.g. 17 bytes in the outer layout or 6 in the nested one.
         */
        private const val MIN_HEAD_DATA_SIZE = 4

        private const val SWITCH_MESSAGE_POSITION = 0
        private const val SWITCH_HEAD_SIZE = 2
        private const val SWITCH_TAG_SIZE = 1

        private const val MOBILE_MESSAGE_POSITION = 5
        private const val MOBILE_HEAD_SIZE = 13
        private const val MOBILE_TAG_SIZE = 2

        /**
         * Tags with these ids keep their id and len but get no value extracted.
         */
        private val TAG_TO_IGNORE = arrayOf("0B04")
        /**
         * Ids of tags whose value is parsed again as a nested buffer. These two-character ids can
         * only match one-byte tags, while TAG_BUFFER_SWITCH matches a two-byte tag.
         */
        private val TAG_BUFFER_INTERNAL = arrayOf("01", "02", "31", "50")
        private const val TAG_BUFFER_SWITCH = "0025"
    }

    /**
     * Hex of the tagSize bytes at messagePos, e.g. bytes 02 10 give "0210". It stays empty when
     * the buffer is shorter than messagePos + tagSize.
     */
    var message: String = ""

    fun getTag(tag: String): Tag? {
        return getTag(this, tag)
    }

    /**
     * Keyed by tag id, so a repeated id overwrites the earlier record.
     */
    var tags = mutableMapOf<String, Tag>()
    /**
     * Nested buffers, in the order their carrier tags appear in this buffer.
     */
    var switchTLV = mutableListOf<PagsTLV>()

    init {
        this.decode()
    }

    private fun decode() {
        if (content.size == 0) {
            return
        }
        if (content.size >= messagePos + tagSize) {
            (0 until tagSize).forEach {
                message += HEX_FORMAT.format(content[messagePos + it])
            }
        }

        if (content.size >= headSize + MIN_HEAD_DATA_SIZE) {
            var next = headSize
            do {
                // Each Tag gets the rest of the buffer from next and reads only its own record.
                // The loop condition keeps next below content.size, so this copy cannot go out of
                // range.
                val tag = Tag(content.copyOfRange(next, content.size), tagSize)
                tags[tag.id] = tag
                if (tag.id == TAG_BUFFER_SWITCH || TAG_BUFFER_INTERNAL.contains(tag.id)) {
                    try {
                        // The nested value starts after the id and length fields and is clipped to
                        // the buffer end, so an overlong length gives a shorter nested buffer.
                        // E.g. an outer tag at 13 with len 10 gives the span 17 until 27.
                        val switchMessagePosition = next + tagSize * 2
                        val switchMessageEnd = min(content.size, (next + tagSize * 2 + tag.len))
                        if (switchMessagePosition < switchMessageEnd) {
                            switchTLV.add(
                                PagsTLV(
                                    content.copyOfRange(switchMessagePosition, switchMessageEnd),
                                    SWITCH_TAG_SIZE,
                                    SWITCH_MESSAGE_POSITION,
                                    SWITCH_HEAD_SIZE
                                )
                            )
                        }
                    } catch (t: IndexOutOfBoundsException) {
                        SmartLog.throwable(t)
                        SmartLog.log("Error parsing switch TLV")
                    } catch (t: IllegalArgumentException) {
                        SmartLog.throwable(t)
                        SmartLog.log("Error parsing switch TLV")
                    }
                }
                // Skips the id, length and value. Even with len 0 this moves forward tagSize*2
                // bytes, so the loop always ends. E.g. a record at 13 with len 5 moves next to 22.
                next += tagSize * 2 + tag.len
            } while (next < content.size)
        }
    }

    /**
     * Own tags take priority; after that, the nested buffers are searched in order and the first
     * match is returned, or null if none matches.
     */
    private fun getTag(rootTLV: PagsTLV, tag: String): Tag? {
        if (rootTLV.tags.containsKey(tag)) {
            return rootTLV.tags[tag]
        }
        var res: Tag? = null
        for (entry in rootTLV.switchTLV) {
            res = getTag(entry, tag)
            if (res != null) {
                break
            }
        }
        return res
    }

    /**
     * Uppercase hex of the whole raw buffer, two characters per byte.
     */
    override fun toString(): String {
        var out = ""
        (0 until content.size).forEach {
            out += HEX_FORMAT.format(content[it])
        }
        return out
    }

    /**
     * Parses one record from the start of content. If an error is caught, the fields keep whatever
     * was set before it, and len stays 0 if the length was never reached.
     */
    class Tag(private var content: ByteArray, private val tagSize: Int = MOBILE_TAG_SIZE) {
        var len: Int = 0
        var id: String = ""
        var valueHex: String = ""
        var valueStr: String = ""

        init {
            try {
                decode()
            } catch (t: IllegalArgumentException) {
                SmartLog.throwable(t)
                SmartLog.log("Error parsing tag")
            } catch (t: IndexOutOfBoundsException) {
                SmartLog.throwable(t)
                SmartLog.log("Error parsing tag")
            }
        }

        private fun decode() {
            // Both the id and the length take tagSize bytes, so this is the size of the record
            // header.
            val minSize = tagSize * 2
            if (content.size >= minSize) {
                var tToTStr = ""
                var lenToLenStr = ""
                (0 until tagSize).forEach {
                    tToTStr += HEX_FORMAT.format(content[it])
                }
                id = tToTStr

                // A 00 id can only occur with one-byte tags. The id stays 00 and the first two
                // bytes are dropped, then the length and value are read as if a new header started
                // there. At the end, 2 is added to len so the caller also skips the dropped bytes.
                if (id == "00") {
                    content = content.copyOfRange(2, content.size)
                    if (content.size < tagSize * 2) {
                        return
                    }
                } else if (id == "1F") { // drop the leading byte; the next one is appended to the id below
                    content = content.copyOfRange(1, content.size)
                    if (content.size < tagSize * 2) {
                        return
                    }
                }

                (0 until tagSize).forEach {
                    lenToLenStr += HEX_FORMAT.format(content[tagSize + it])
                }
                // The length is big-endian over tagSize bytes, e.g. bytes 01 2C give 300.
                len = lenToLenStr.toInt(16)
                // A record that overruns the buffer keeps its id and len but gets no value.
                if (len + minSize > content.size) {
                    SmartLog.log("Length error")
                    return
                }
                if (!TAG_TO_IGNORE.contains(id)) {
                    valueHex = StringBuilder().apply {
                        (0 until len).forEach {
                            append(HEX_FORMAT.format(content[tagSize * 2 + it]))
                        }
                    }.toString()
                    valueStr =
                        content.copyOfRange(tagSize * 2, tagSize * 2 + len).toMobileUtf8()
                }
                // The dropped byte is counted back into len, and the byte after 1F joins the id.
                // E.g. bytes 1F 2A 03 plus three value bytes give id 1F2A and len 4, so the caller
                // advances 2 + 4 = 6 bytes.
                if (id == "1F") {
                    len++
                    id += HEX_FORMAT.format(content[0])
                } else if (id == "00") {
                    len += 2
                }
            }
        }

        /**
         * The listed ids return the hex value; every other id returns the text produced by
         * toMobileUtf8.
         */
        fun getValue(): String {
            return when (id) {
                "1F", "0001", "0003", "0007", "0015", "0021", "0022", "0025",
                "0028", "0056", "0057", "0078", "0081", "0E04",
                -> valueHex

                else -> valueStr
            }
        }

        override fun toString(): String {
            return "$id:${getValue()};"
        }
    }
}
