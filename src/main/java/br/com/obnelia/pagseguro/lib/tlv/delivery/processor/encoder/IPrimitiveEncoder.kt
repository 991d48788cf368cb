/*
 * Gives every top-level primitive write on an Encoder a default that throws, because a bare value
 * has no TLV tag to be written under. Double and float are rejected outright, and their return
 * type is declared as Nothing. Implementors such as BaseCompositeEncoder inherit these defaults
 * and write values only through tagged element and inline calls.
 */
package br.com.obnelia.pagseguro.lib.tlv.delivery.processor.encoder

import kotlinx.serialization.encoding.Encoder

interface IPrimitiveEncoder :Encoder{
    // Primitive does not supported due missing of tag
    override fun encodeBoolean(value: Boolean) {
        throw Exception("Primitives are not supported due to missing tag")
    }

    override fun encodeByte(value: Byte) {
        throw Exception("Primitives are not supported due to missing tag")
    }

    override fun encodeChar(value: Char) {
        throw Exception("Primitives are not supported due to missing tag")
    }

    override fun encodeDouble(value: Double): Nothing {
        throw Exception("Double not supported")
    }

    override fun encodeFloat(value: Float): Nothing {
        throw Exception("Float not supported")
    }

    override fun encodeInt(value: Int) {
        throw Exception("Primitives are not supported due to missing tag")
    }

    override fun encodeLong(value: Long) {
        throw Exception("Primitives are not supported due to missing tag")
    }

    /**
     * A per-tag encoder that keeps this default will throw when a nullable element is null.
     */
    override fun encodeNull() {
        throw Exception("Primitives are not supported due to missing tag")
    }

    override fun encodeShort(value: Short) {
        throw Exception("Primitives are not supported due to missing tag")
    }

    override fun encodeString(value: String) {
        throw Exception("Primitives are not supported due to missing tag")
    }
}
