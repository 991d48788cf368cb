package br.com.obnelia.pagseguro.lib.tlv.delivery.annotation

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialInfo

/** The text value is written as BCD, two digits a byte. */
@OptIn(ExperimentalSerializationApi::class)
@SerialInfo
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.CLASS)
annotation class BinaryCodedDecimal
