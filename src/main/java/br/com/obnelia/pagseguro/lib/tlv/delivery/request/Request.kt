package br.com.obnelia.pagseguro.lib.tlv.delivery.request

import kotlinx.serialization.Serializable

/** A message sent to the terminal; each subclass gives its @Message type and tagged fields. */
@Serializable
abstract class Request
