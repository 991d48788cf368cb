package br.com.obnelia.pagseguro.lib.tlv.delivery.annotation

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialInfo

/** The message type a class is sent and received as. */
@OptIn(ExperimentalSerializationApi::class)
@SerialInfo
@Target(AnnotationTarget.CLASS)
annotation class Message(val type: Int)
