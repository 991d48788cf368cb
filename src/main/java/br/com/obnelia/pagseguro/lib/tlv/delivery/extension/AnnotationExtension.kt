/*
 * Reads the TLV annotations on kotlinx.serialization descriptors, either on the class itself or on
 * the element at an index. Tag and message-type lookups require exactly one matching annotation
 * and throw otherwise. The BCD and raw-buffer checks return a flag or a nullable offset instead.
 */
package br.com.obnelia.pagseguro.lib.tlv.delivery.extension

import br.com.obnelia.pagseguro.lib.tlv.delivery.annotation.BinaryCodedDecimal
import br.com.obnelia.pagseguro.lib.tlv.delivery.annotation.Message
import br.com.obnelia.pagseguro.lib.tlv.delivery.annotation.RawBuffer
import br.com.obnelia.pagseguro.lib.tlv.delivery.annotation.TlvTag
import kotlinx.serialization.descriptors.SerialDescriptor

val SerialDescriptor.messageType: Int
    get() {
        // singleOrNull gives null both when the annotation is absent and when it appears more than
        // once, so either case throws.
        val annotation = annotations.filterIsInstance(Message::class.java).singleOrNull()
            ?: throw Exception("${serialName} not annotated with @Message")
        return annotation.type
    }


fun SerialDescriptor.tagByIndex(index: Int): Int {
    val annotation = getElementAnnotations(index).filterIsInstance(TlvTag::class.java).singleOrNull()
        ?: throw Exception("${serialName}.${getElementName(index)} not annotated with @TlvTag")
    return annotation.tag
}

val SerialDescriptor.tag: Int
    get() {
        val annotation = annotations.filterIsInstance(TlvTag::class.java).singleOrNull()
            ?: throw Exception("${serialName} not annotated with @TlvTag")
        return annotation.tag
    }

fun SerialDescriptor.isBinaryCodedDecimalByIndex(index : Int) : Boolean {
    return getElementAnnotations(index)
        .filterIsInstance(BinaryCodedDecimal::class.java)
        .isNotEmpty()
}

val SerialDescriptor.isBinaryCodedDecimal : Boolean
    get() {
        return annotations
            .filterIsInstance(BinaryCodedDecimal::class.java)
            .isNotEmpty()
    }

fun SerialDescriptor.getOffSetByIndex(index : Int) : Int? {
    return getElementAnnotations(index)
        .filterIsInstance(RawBuffer::class.java).singleOrNull()?.offSetValue
        ?:null
}

fun SerialDescriptor.hasRawBuffer(index : Int) : Boolean {
    return getElementAnnotations(index)
        .filterIsInstance(RawBuffer::class.java)
        .singleOrNull()
        ?.let { true }?:false
}
