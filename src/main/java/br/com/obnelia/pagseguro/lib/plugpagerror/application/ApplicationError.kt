/*
 * Translates application error codes, carried as strings, into user-facing Portuguese messages.
 * Each code constant is paired with a message constant in one private hash map, built when the
 * object is first used. getErrorMessage is the only way in, and it looks up the raw code as an
 * exact string key. Nothing in the object writes to the map after it is built, so lookups share no
 * changing state. A code that is null or not in the map returns null, and the caller chooses its
 * own fallback text.
 */
package br.com.obnelia.pagseguro.lib.plugpagerror.application

internal object ApplicationError {

    /**
     * Codes are compared as exact strings, not numbers, so their spelling matters: "11" matches,
     * while "011" or " 11" do not. The values fall into several ranges: two-digit codes, the 300s,
     * the 400s and four-digit ones. Each value must stay unique, because two pairs with the same
     * key in the table below would collapse into one entry.
     */
    private const val CODE_ERROR_SWITCH_COMM_TIMEOUT_ERROR: String = "11"
    private const val CODE_ERROR_SWITCH_COMM_ERROR: String = "12"
    private const val CODE_ERROR_SWITCH_NOT_ALLOW_ROTA: String = "13"
    private const val CODE_ERROR_SWITCH_SIM_CARD_ERROR: String = "14"
    private const val CODE_ERROR_SWITCH_SIM_CARD_NOT_FOUND: String = "15"
    private const val CODE_ERROR_SWITCH_NETWORK_UNAVAILABLE: String = "16"
    private const val CODE_ERROR_SWITCH_SERVICE_CRIPTOGRAFIA: String = "17"
    private const val CODE_ERROR_SWITCH_SERVICE_REDE: String = "19"
    private const val CODE_ERROR_SWITCH_DATA_ACCESS_ID_ERROR: String = "25"
    private const val CODE_ERROR_SWITCH_DATA_ACCESS_SENHA_ERROR: String = "28"
    private const val CODE_ERROR_SWITCH_ORGANIZATION_MISTACH: String = "47"
    private const val CODE_ERROR_SWITCH_AUTHENTICATION_ERROR: String = "50"
    private const val CODE_ERROR_SWITCH_APPLICATION_CONTENT_ERROR: String = "53"
    /**
     * This code sits between 53 and 301, out of numeric order. Its position changes nothing,
     * because lookups go by key and not by place.
     */
    private const val CODE_ERROR_SWITCH_CANCELLED_TRANSACTION: String = "39"
    private const val CODE_ERROR_SWITCH_APPLICATION_NOT_FOUND: String = "301"
    private const val CODE_ERROR_SWITCH_SIM_CARD_NOT_INSERTED: String = "302"
    private const val CODE_ERROR_SWITCH_SIM_CARD_ERROR_DEFAULT: String = "303"
    private const val CODE_ERROR_SWITCH_DEVICE_CONNECTION_ERROR: String = "304"
    private const val CODE_ERROR_SWITCH_CONNECTION_ERROR: String = "305"
    private const val CODE_ERROR_SWITCH_DATA_SEND_ERROR: String = "306"
    private const val CODE_ERROR_SWITCH_SlOT_OCCUPIED: String = "307"
    private const val CODE_ERROR_SWITCH_USER_CANCELED_FINGER = "400"
    private const val CODE_ERROR_SWITCH_QRCODE_EXPIRED = "401"
    private const val CODE_ERROR_SWITCH_AUTHENTICATION_FAIL = "402"
    private const val CODE_ERROR_SWITCH_DEBIT_FAIL = "403"
    private const val CODE_ERROR_SWITCH_FAIL = "404"
    /**
     * The four-digit codes 1030 and 1025 sit among the 400s in declaration order. They are matched
     * only by their full four-character strings.
     */
    private const val CODE_ERROR_SWITCH_BUCHER29_TOKEN_NOT_FOUND = "1030"
    private const val CODE_ERROR_SWITCH_BUCHER29_READ_FINGER = "1025" //Falha ao adquirir as informacoes do leitor
    private const val CODE_ERROR_SWITCH_BUCHER29_FAIL_CREATE_PROFILE = "405"
    private const val CODE_ERROR_SWITCH_BUCHER29_MANUALLY_ACTIVATION_CODE_INVALID = "406"
    private const val CODE_ERROR_SWITCH_BUCHER29_MANUALLY_ACTIVATION_FAIL = "407"
    private const val CODE_ERROR_SWITCH_BUCHER29_TECHNICAL_WITHDRAWAL_FAIL = "408"
    private const val CODE_ERROR_SWITCH_BUCHER29_EPSA_ACTIVATION_FAIL = "409"

    //NAME ERROR
    private const val MESSAGE_ERROR_SWITCH_COMM_TIMEOUT_ERROR: String = "Tempo de resposta excedido\nTente novamente"
    /**
     * Most messages in this first group have two lines split by "\n": the problem, then what to
     * do, either retry or contact support. Several codes share exactly the same text. For example,
     * 14, 25, 28, 47, 302 and 303 all return the same data-chip message, so a displayed message
     * cannot be traced back to a single code.
     */
    private const val MESSAGE_ERROR_SWITCH_COMM_ERROR: String = "Problema na comunicacao\nTente novamente"
    private const val MESSAGE_ERROR_SWITCH_NOT_ALLOW_ROTA: String = "Problema na requisicao\nTente novamente"
    private const val MESSAGE_ERROR_SWITCH_SIM_CARD_ERROR: String = "Chip de dados com erro\nContate o PagBank"
    private const val MESSAGE_ERROR_SWITCH_SIM_CARD_NOT_FOUND: String = "Chip de dados nao detectado\nContate o PagBank"
    private const val MESSAGE_ERROR_SWITCH_NETWORK_UNAVAILABLE: String = "Operadora temporariamente indisponivel\nTente novamente"
    private const val MESSAGE_ERROR_SWITCH_SERVICE_CRIPTOGRAFIA: String = "Problema na comunicacao\nContate o PagBank"
    private const val MESSAGE_ERROR_SWITCH_SERVICE_REDE: String = "Problema na comunicacao\nTente novamente"
    private const val MESSAGE_ERROR_SWITCH_DATA_ACCESS_ID_ERROR: String = "Chip de dados com erro\nContate o PagBank"
    private const val MESSAGE_ERROR_SWITCH_DATA_ACCESS_SENHA_ERROR: String = "Chip de dados com erro\nContate o PagBank"
    private const val MESSAGE_ERROR_SWITCH_ORGANIZATION_MISTACH: String = "Chip de dados com erro\nContate o PagBank"
    private const val MESSAGE_ERROR_SWITCH_AUTHENTICATION_ERROR: String = "Falha na transacao\nTente novamente"
    private const val MESSAGE_ERROR_SWITCH_APPLICATION_CONTENT_ERROR: String = "Falha na transacao\nTente novamente"
    /**
     * Unlike its neighbours, this text is upper case and has no second line, so a caller splitting
     * on "\n" gets a single part.
     */
    private const val MESSAGE_ERROR_SWITCH_CANCELLED_TRANSACTION: String = "OPERACAO CANCELADA"
    private const val MESSAGE_ERROR_SWITCH_APPLICATION_NOT_FOUND: String = "Falha na transacao\nTente novamente"
    private const val MESSAGE_ERROR_SWITCH_SIM_CARD_NOT_INSERTED: String = "Chip de dados com erro\nContate o PagBank"
    private const val MESSAGE_ERROR_SWITCH_SIM_CARD_ERROR_DEFAULT: String = "Chip de dados com erro\nContate o PagBank"
    private const val MESSAGE_ERROR_SWITCH_DEVICE_CONNECTION_ERROR: String = "Problema na comunicacao\nContate o PagBank"
    private const val MESSAGE_ERROR_SWITCH_CONNECTION_ERROR: String = "Problema na comunicacao\nTente novamente"
    private const val MESSAGE_ERROR_SWITCH_DATA_SEND_ERROR: String = "Problema na comunicacao\nTente novamente"
    private const val MESSAGE_ERROR_SWITCH_SlOT_OCCUPIED: String = "Falha na transacao\nTente novamente"
    /**
     * From here on the messages are single-line, and several use accented characters, while the
     * ones above are written without accents. Both kinds go through the same lookup unchanged.
     */
    private const val MESSAGE_ERROR_SWITCH_USER_CANCELED_FINGER = "Operação cancelada pelo o usuario"
    private const val MESSAGE_ERROR_SWITCH_QRCODE_EXPIRED = "QRCode expirado"
    private const val MESSAGE_ERROR_SWITCH_AUTHENTICATION_FAIL = "Falha de autenticação"
    private const val MESSAGE_ERROR_SWITCH_DEBIT_FAIL = "Falha ao realizar a baixa técnica"
    private const val MESSAGE_ERROR_SWITCH_FAIL = "Erro desconhecido"
    private const val MESSAGE_ERROR_SWITCH_BUCHER29_TOKEN_NOT_FOUND = "Token não encontrado"
    private const val MESSAGE_ERROR_SWITCH_BUCHER29_READ_FINGER = "Falha ao adquirir as informacoes do leitor"
    private const val MESSAGE_ERROR_SWITCH_BUCHER29_FAIL_CREATE_PROFILE = "Falha ao salvar o perfil"
    private const val MESSAGE_ERROR_SWITCH_BUCHER29_MANUALLY_ACTIVATION_CODE_INVALID = "Código de ativação inválido"
    private const val MESSAGE_ERROR_SWITCH_BUCHER29_MANUALLY_ACTIVATION_FAIL = "Erro ao realizar ativação manual"
    private const val MESSAGE_ERROR_SWITCH_BUCHER29_TECHNICAL_WITHDRAWAL_FAIL = "Erro ao realizar baixa técnica"
    private const val MESSAGE_ERROR_SWITCH_BUCHER29_EPSA_ACTIVATION_FAIL = "Erro ao realizar ativação PagBank"

    /**
     * Keys are codes and values are messages, paired once when the map is built. The table has one
     * entry per code constant above. hashMapOf keeps the last value for a repeated key, so adding
     * a pair whose code already appears would silently replace the earlier message instead of
     * failing.
     */
    private val APP_ERRORS_MESSAGE_TABLE = hashMapOf(
        CODE_ERROR_SWITCH_COMM_TIMEOUT_ERROR to MESSAGE_ERROR_SWITCH_COMM_TIMEOUT_ERROR,
        CODE_ERROR_SWITCH_COMM_ERROR to MESSAGE_ERROR_SWITCH_COMM_ERROR,
        CODE_ERROR_SWITCH_NOT_ALLOW_ROTA to MESSAGE_ERROR_SWITCH_NOT_ALLOW_ROTA,
        CODE_ERROR_SWITCH_SIM_CARD_ERROR to MESSAGE_ERROR_SWITCH_SIM_CARD_ERROR,
        CODE_ERROR_SWITCH_SIM_CARD_NOT_FOUND to MESSAGE_ERROR_SWITCH_SIM_CARD_NOT_FOUND,
        CODE_ERROR_SWITCH_NETWORK_UNAVAILABLE to MESSAGE_ERROR_SWITCH_NETWORK_UNAVAILABLE,
        CODE_ERROR_SWITCH_SERVICE_CRIPTOGRAFIA to MESSAGE_ERROR_SWITCH_SERVICE_CRIPTOGRAFIA,
        CODE_ERROR_SWITCH_SERVICE_REDE to MESSAGE_ERROR_SWITCH_SERVICE_REDE,
        CODE_ERROR_SWITCH_DATA_ACCESS_ID_ERROR to MESSAGE_ERROR_SWITCH_DATA_ACCESS_ID_ERROR,
        CODE_ERROR_SWITCH_DATA_ACCESS_SENHA_ERROR to MESSAGE_ERROR_SWITCH_DATA_ACCESS_SENHA_ERROR,
        CODE_ERROR_SWITCH_ORGANIZATION_MISTACH to MESSAGE_ERROR_SWITCH_ORGANIZATION_MISTACH,
        CODE_ERROR_SWITCH_AUTHENTICATION_ERROR to MESSAGE_ERROR_SWITCH_AUTHENTICATION_ERROR,
        CODE_ERROR_SWITCH_APPLICATION_CONTENT_ERROR to MESSAGE_ERROR_SWITCH_APPLICATION_CONTENT_ERROR,
        CODE_ERROR_SWITCH_CANCELLED_TRANSACTION to MESSAGE_ERROR_SWITCH_CANCELLED_TRANSACTION,
        CODE_ERROR_SWITCH_APPLICATION_NOT_FOUND to MESSAGE_ERROR_SWITCH_APPLICATION_NOT_FOUND,
        CODE_ERROR_SWITCH_SIM_CARD_NOT_INSERTED to MESSAGE_ERROR_SWITCH_SIM_CARD_NOT_INSERTED,
        CODE_ERROR_SWITCH_SIM_CARD_ERROR_DEFAULT to MESSAGE_ERROR_SWITCH_SIM_CARD_ERROR_DEFAULT,
        CODE_ERROR_SWITCH_DEVICE_CONNECTION_ERROR to MESSAGE_ERROR_SWITCH_DEVICE_CONNECTION_ERROR,
        CODE_ERROR_SWITCH_CONNECTION_ERROR to MESSAGE_ERROR_SWITCH_CONNECTION_ERROR,
        CODE_ERROR_SWITCH_DATA_SEND_ERROR to MESSAGE_ERROR_SWITCH_DATA_SEND_ERROR,
        CODE_ERROR_SWITCH_SlOT_OCCUPIED to MESSAGE_ERROR_SWITCH_SlOT_OCCUPIED,
        CODE_ERROR_SWITCH_USER_CANCELED_FINGER to MESSAGE_ERROR_SWITCH_USER_CANCELED_FINGER,
        CODE_ERROR_SWITCH_QRCODE_EXPIRED to MESSAGE_ERROR_SWITCH_QRCODE_EXPIRED,
        CODE_ERROR_SWITCH_AUTHENTICATION_FAIL to MESSAGE_ERROR_SWITCH_AUTHENTICATION_FAIL,
        CODE_ERROR_SWITCH_DEBIT_FAIL to MESSAGE_ERROR_SWITCH_DEBIT_FAIL,
        CODE_ERROR_SWITCH_FAIL to MESSAGE_ERROR_SWITCH_FAIL,
        CODE_ERROR_SWITCH_BUCHER29_TOKEN_NOT_FOUND to MESSAGE_ERROR_SWITCH_BUCHER29_TOKEN_NOT_FOUND,
        CODE_ERROR_SWITCH_BUCHER29_READ_FINGER to MESSAGE_ERROR_SWITCH_BUCHER29_READ_FINGER,
        CODE_ERROR_SWITCH_BUCHER29_FAIL_CREATE_PROFILE to MESSAGE_ERROR_SWITCH_BUCHER29_FAIL_CREATE_PROFILE,
        CODE_ERROR_SWITCH_BUCHER29_MANUALLY_ACTIVATION_CODE_INVALID to MESSAGE_ERROR_SWITCH_BUCHER29_MANUALLY_ACTIVATION_CODE_INVALID,
        CODE_ERROR_SWITCH_BUCHER29_MANUALLY_ACTIVATION_FAIL to MESSAGE_ERROR_SWITCH_BUCHER29_MANUALLY_ACTIVATION_FAIL,
        CODE_ERROR_SWITCH_BUCHER29_TECHNICAL_WITHDRAWAL_FAIL to MESSAGE_ERROR_SWITCH_BUCHER29_TECHNICAL_WITHDRAWAL_FAIL,
        CODE_ERROR_SWITCH_BUCHER29_EPSA_ACTIVATION_FAIL to MESSAGE_ERROR_SWITCH_BUCHER29_EPSA_ACTIVATION_FAIL
    )

    /**
     * Returns the message for the code, or null. The ?. operator returns null for a null code
     * without touching the map. A non-null code is used as the key exactly as given, with no
     * trimming or padding. For example, "16" returns the operator-unavailable text, while "016",
     * "" or "999" all return null.
     */
    fun getErrorMessage(error: String?): String? {
        return error?.let { key -> APP_ERRORS_MESSAGE_TABLE[key] }
    }
}
