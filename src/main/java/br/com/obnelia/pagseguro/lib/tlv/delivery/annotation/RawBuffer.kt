package br.com.obnelia.pagseguro.lib.tlv.delivery.annotation

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialInfo

/** The property takes the message's bytes from [offSetValue] to the end, not a tag. */
@OptIn(ExperimentalSerializationApi::class)
@SerialInfo
@Target(AnnotationTarget.PROPERTY)
annotation class RawBuffer(val offSetValue: Int)
