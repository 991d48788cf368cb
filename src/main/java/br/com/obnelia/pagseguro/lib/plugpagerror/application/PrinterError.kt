/*
 * Turns printer error codes into Portuguese messages for display. The codes are three-character,
 * zero-padded strings held in a private map. getErrorMessage looks up the given string exactly and
 * returns null for a null or unknown code.
 */
package br.com.obnelia.pagseguro.lib.plugpagerror.application

internal object PrinterError {
    /**
     * Every code is padded to three characters with leading zeros. 001 and 010 have no entry, so
     * those codes, and any code outside 002 to 018, return null.
     */
    private const val CODE_ERROR_2: String = "002"
    private const val CODE_ERROR_3: String = "003"
    private const val CODE_ERROR_4: String = "004"
    private const val CODE_ERROR_5: String = "005"
    private const val CODE_ERROR_6: String = "006"
    private const val CODE_ERROR_7: String = "007"
    private const val CODE_ERROR_8: String = "008"
    private const val CODE_ERROR_9: String = "009"
    private const val CODE_ERROR_11: String = "011"
    private const val CODE_ERROR_12: String = "012"
    private const val CODE_ERROR_14: String = "014"
    private const val CODE_ERROR_15: String = "015"
    private const val CODE_ERROR_13: String = "013"
    private const val CODE_ERROR_16: String = "016"
    private const val CODE_ERROR_17: String = "017"
    private const val CODE_ERROR_18: String = "018"

    private const val MESSAGE_ERROR_2: String = "Impressora sem papel. Troque a bobina e tente novamente."
    private const val MESSAGE_ERROR_3: String = "Problema de superaquecimento."
    private const val MESSAGE_ERROR_4: String = "Impressora acusando baixa tensão."
    private const val MESSAGE_ERROR_5: String = "Impressora ocupada. Aguarde a impressora terminar de imprimir para tentar novamente."
    private const val MESSAGE_ERROR_6: String = "Erro no formato do pacote de dados para impressão. Tente outro formato de arquivo."
    /**
     * Codes 007, 008 and 012 all give generic unknown-error texts, and 008 and 012 give exactly
     * the same one, so the message alone does not tell these codes apart.
     */
    private const val MESSAGE_ERROR_7: String = "Erro desconhecido da impressora."
    private const val MESSAGE_ERROR_8: String = "Erro desconhecido."
    private const val MESSAGE_ERROR_9: String = "Fonte para impressão não instalada."
    private const val MESSAGE_ERROR_11: String = "Erro de impressão. Arquivo não encontrado."
    private const val MESSAGE_ERROR_12: String = "Erro desconhecido."
    private const val MESSAGE_ERROR_14: String = "Erro de impressão. Bateria baixa."
    private const val MESSAGE_ERROR_15: String = "Erro de impressão. Tente novamente."
    private const val MESSAGE_ERROR_13: String = "Erro de impressão. Tamanho do arquivo é inconsistente."
    private const val MESSAGE_ERROR_16: String = "Erro de impressão. Dados do arquivo são inconsistentes."
    private const val MESSAGE_ERROR_17: String = "Erro de impressão. O terminal não possui uma impressora."
    private const val MESSAGE_ERROR_18: String = "Erro de impressao. Não foi possível abrir a imagem."

    private val PRINTER_ERRORS_MESSAGE_TABLE = hashMapOf(
        CODE_ERROR_2 to MESSAGE_ERROR_2,
        CODE_ERROR_3 to MESSAGE_ERROR_3,
        CODE_ERROR_4 to MESSAGE_ERROR_4,
        CODE_ERROR_5 to MESSAGE_ERROR_5,
        CODE_ERROR_6 to MESSAGE_ERROR_6,
        CODE_ERROR_7 to MESSAGE_ERROR_7,
        CODE_ERROR_8 to MESSAGE_ERROR_8,
        CODE_ERROR_9 to MESSAGE_ERROR_9,
        CODE_ERROR_11 to MESSAGE_ERROR_11,
        CODE_ERROR_12 to MESSAGE_ERROR_12,
        CODE_ERROR_14 to MESSAGE_ERROR_14,
        CODE_ERROR_15 to MESSAGE_ERROR_15,
        CODE_ERROR_13 to MESSAGE_ERROR_13,
        CODE_ERROR_16 to MESSAGE_ERROR_16,
        CODE_ERROR_17 to MESSAGE_ERROR_17,
        CODE_ERROR_18 to MESSAGE_ERROR_18,
    )

    /**
     * The key must match including the zero padding: "002" returns the out-of-paper message, but
     * "2" or "02" return null. A caller holding a numeric code has to pad it to three characters
     * first. Declaration order, such as 013 listed after 015, has no effect on lookup.
     */
    fun getErrorMessage(error: String?): String? {
        return error?.let { key -> PRINTER_ERRORS_MESSAGE_TABLE[key] }
    }
}
