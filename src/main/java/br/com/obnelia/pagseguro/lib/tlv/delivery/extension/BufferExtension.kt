/*
 * Builds and parses TLV messages with okio, where each tag is a two-byte code, a two-byte
 * big-endian length and the value. The writeTlv overloads append tags to a payload buffer, and
 * buildBluetoothMessage or buildHostMessage then prefixes a header. On receipt, messageType,
 * messageSize and tagsMap read that header and split the tags into a map keyed by tag code.
 */
package br.com.obnelia.pagseguro.lib.tlv.delivery.extension

import okio.Buffer
import okio.ByteString
import kotlin.experimental.or

const val PRE_HEADER_SIZE = 3
private const val HEADER_TAG_SIZE = 4 //2bytes de nome da tag e 2 de tamanho value
private const val INVALID_POSITION = -1

// positions in the message pre header
private const val POS_MESSAGE_IS_COMPRESSED = 7
private const val POS_MESSAGE_LEN_1 = 4
private const val POS_MESSAGE_LEN_2 = 5
private const val POS_MESSAGE_TYPE_1 = 2
private const val POS_MESSAGE_TYPE_2 = 3
private const val POS_START_TAGS = 6

// positions inside each tag header
private const val POS_TAG_CODE_1 = 0
private const val POS_TAG_CODE_2 = 1
private const val POS_TAG_LEN_1 = 2
private const val POS_TAG_LEN_2 = 3


/**
 * Reads one tag at idx, stores its value under the tag code and returns the offset just past it,
 * or -1 when the header or value runs past the end. For example, bytes 00 0A 00 03 at offset 6
 * store bytes 10..12 under tag 10 and return 13. A repeated tag code overwrites the earlier value.
 */
fun MutableMap<Int, ByteString>.addTag(idx: Int, buffer: ByteString) : Int{
    var position = idx
    if (buffer.size < position + HEADER_TAG_SIZE) {
        return INVALID_POSITION
    }
    val tagCode = buffer.getTagType(idx)
    position += HEADER_TAG_SIZE
    val finalPos = position + buffer.getTagSize(idx)
    if ( buffer.size < finalPos){
        return INVALID_POSITION
    }
    this[tagCode] = buffer.substring(position, finalPos)
    position = finalPos
    return position
}

fun ByteString.getTagType(initialIndex : Int) : Int{
    return getIntByBytesIndexes(initialIndex,initialIndex+1)
}

fun ByteString.getTagSize(initialIndex : Int) : Int{
    return getIntByBytesIndexes(initialIndex + POS_TAG_LEN_1,initialIndex + POS_TAG_LEN_2)
}

val ByteString.isCompressed: Boolean
    get() = this[POS_MESSAGE_IS_COMPRESSED].toInt() != 0

val ByteString.messageSize: Int
    get() = getIntByBytesIndexes(POS_MESSAGE_LEN_1,POS_MESSAGE_LEN_2)

val ByteString.messageType: Int
    get() = getIntByBytesIndexes(POS_MESSAGE_TYPE_1,POS_MESSAGE_TYPE_2)


fun Buffer.writeTlv(tag: Int, value: String,isBinaryCodedDecimal : Boolean): Buffer {
    writeShort(tag)
    writeValue(value,isBinaryCodedDecimal)
    return this
}

fun Buffer.writeTlv(tag: Int, value: Long): Buffer {
    writeShort(tag)
    when {
        // Picks the narrowest signed width that holds the value: 100 takes 1 byte, 200 takes 2 and
        // 70000 takes 4. number reverses this by length.
        value <= Byte.MAX_VALUE -> {
            writeShort(1)
            writeByte(value.toInt())
        }
        value <= Short.MAX_VALUE -> {
            writeShort(2)
            writeShort(value.toInt())
        }
        value <= Int.MAX_VALUE -> {
            writeShort(4)
            writeInt(value.toInt())
        }
        else -> {
            writeShort(8)
            writeLong(value)
        }
    }
    return this
}

fun Buffer.writeTlv(tag: Int, value:ByteArray): Buffer {
    writeShort(tag)
    writeShort(value.size)
    write(value)
    return this
}

fun Long?.orZero() : Long = this ?: 0L

fun ByteString?.number() : Long?{
    return this?.let {
        when {
            this.size <= 0 -> null
            else -> {
                this.toByteArray()?.let { value ->
                    val buffer = Buffer().write(value)
                    when {
                        // The width comes from the stored length and each read is signed
                        // big-endian, so a single byte 0xFF comes back as -1.
                        buffer.buffer.size <= 1L -> buffer.buffer.readByte().toLong()
                        buffer.buffer.size <= 2L -> buffer.buffer.readShort().toLong()
                        buffer.buffer.size <= 4L -> buffer.buffer.readInt().toLong()
                        else -> buffer.buffer.readLong()
                    }
                } ?: null
            }
        }
    } ?: null
}



fun Buffer.buildHostMessage(type: Int): Buffer {
    // The length field counts everything after itself, which is the ten header bytes that follow
    // plus the payload. A 20-byte payload therefore gives 30, in a 33-byte message.
    val buildBufferLen = size.toInt() + 10
    return Buffer().apply {
        writeByte(1)
        writeShort(buildBufferLen)
        writeShort(1)
        writeShort(type)
        writeByte(0)
        writeByte(1)
        writeByte(1)
        writeByte('\u0020'.code)
        writeByte('\u0020'.code)
        writeByte('\u0020'.code)
        this@buildHostMessage.copyTo(this)
    }

}

fun Buffer.buildBluetoothMessage(type: Int): Buffer {
    // This layout matches what messageType, messageSize and tagsMap parse: type at bytes 2–3,
    // payload length at 4–5 and tags from byte 6.
    val buildBufferLen = size.toInt()
    return Buffer().apply {
        writeShort(1)
        writeShort(type)
        writeShort(buildBufferLen)
        this@buildBluetoothMessage.copyTo(this)
    }
}

fun Buffer.writeValue(valueAsc: String, isBCD: Boolean): Buffer {
    return when (isBCD) {
        true -> valueAsc.toBCD()
        else -> valueAsc.toISO88591ByteArray()
    }.also { binaryValue ->
        writeShort(binaryValue.size)
        this.write(binaryValue)
    }.let { this }
}

// packs two digits per byte, filling from the end; an odd length pads the last low nibble with 0xF
fun String.toBCD(): ByteArray {
    if (length < 1) return ByteArray(0)
    // For example, "123" becomes two bytes. The last byte starts as 0x0F and '3' fills its high
    // nibble to 0x3F. '2' sets byte 0 to 0x02 and '1' makes it 0x12, giving 12 3F.
    val bcd = ByteArray((length / 2) + (length % 2))
    var f = length % 2 != 0
    var i = (length - 1) / 2
    if (f)
        bcd[i] = 0xF.toByte()
    for (c in this.map { it.code }.reversed()) {
        // Digits map to 0–9, A–F and a–f to 10–15, and ':' through '?' also to 10–15; anything
        // else becomes 0xF.
        val value =
            when (c) {
                in 48..57 -> c - 48
                in 65..70 -> c - 55
                in 97..102 -> c - 87
                in 58..63 -> c - 48
                else -> 0x0F
            }
        if (f) {
            bcd[i] = bcd[i].or((value.shl(4)).toByte())
            i--
        } else
            bcd[i] = value.toByte()
        f = !f
    }
    return bcd
}


fun ByteString.getIntByBytesIndexes(firstPos: Int, secondPos: Int): Int {
    // Prepends two zero bytes so readInt decodes the pair as an unsigned big-endian value from 0
    // to 65535; bytes 01 02 give 258.
    return Buffer().write(byteArrayOf(0,0, this[firstPos], this[secondPos])).readInt()
}

fun ByteString.tagsMap() : Map<Int,ByteString>{
    val map = HashMap<Int,ByteString>()
    val minorSize = POS_START_TAGS
    // Inputs of six bytes or fewer hold no tags and return an empty map.
    if(this.size <= minorSize)
        return map
    var position = POS_START_TAGS
    // The end offset is the length field plus the 6 header bytes; a truncated tag stops
    // parsing and keeps earlier tags.
    while (position < messageSize + POS_START_TAGS){
        position = map.addTag(position,this)
        if(position == INVALID_POSITION)
            break
    }
    return map
}
