/*
 * Each function only returns the same-named extension property of a SerialDescriptor or a frame
 * ByteString, so the behaviour lives in those properties.
 */
package br.com.obnelia.pagseguro.lib.tlv.delivery.extension

import kotlinx.serialization.descriptors.SerialDescriptor
import okio.ByteString

// Function forms of the annotation and frame readers (a file of their own: same JVM names)

fun SerialDescriptor.getTag(): Int = tag

fun SerialDescriptor.isBinaryCodedDecimal(): Boolean = isBinaryCodedDecimal

fun SerialDescriptor.getMessageType(): Int = messageType

fun ByteString.getMessageType(): Int = messageType
