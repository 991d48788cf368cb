/*
 * Negative codes; initBTConnection returns -3000, MISSING_PERMISSIONS, when a permission is
 * lacking.
 */
package br.com.obnelia.pagseguro.plugpag.error

/**
 * The SDK's own result codes, with their texts.
 */
enum class PlugPagErrorConstants(val result: Int, val message: String) {
    NULL_PARAMETER(-2000, "Parâmetro obrigatório não informado"),
    MISSING_PERMISSIONS(-3000, "Permissões obrigatórias não concedidas")
}
