package br.com.obnelia.pagseguro.lib.tlv.delivery.annotation

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialInfo

/** The tag a property (or an inline class) is written under. */
@OptIn(ExperimentalSerializationApi::class)
@SerialInfo
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.CLASS)
annotation class TlvTag(val tag: Int)
