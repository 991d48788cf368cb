package br.com.obnelia.pagseguro.plugpagservice.wrapper.exception

/** A call to the payment service failed: not bound, refused, or ended without an answer. */
class PlugPagException @JvmOverloads constructor(
    message: String?,
    val errorCode: String? = null,
    cause: Throwable? = null
) : Exception(message, cause)
