package br.com.obnelia.pagseguro.plugpag.error

/**
 * An SDK error: its "PPnnnn" code, its text and the native result it stands for.
 */
data class PlugPagError(
    val errorCode: String,
    val message: String,
    val result: Int
)
