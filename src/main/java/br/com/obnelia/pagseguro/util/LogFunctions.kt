package br.com.obnelia.pagseguro.util

object LogFunctions {

    private const val TAG = "PlugPagLog"

    /**
     * **log** : Função de log de debug; nesta versão não emite nenhuma saída.
     *
     * @param message mensagem do log
     * @param tag tag do log
     */
    @JvmStatic
    @JvmOverloads
    fun log(message: String, tag: String = TAG) {
    }

    /**
     * **logError** : Função de log de erro; nesta versão não emite nenhuma saída.
     *
     * @param message mensagem que será exibida no log de error
     * @param e exceção, caso exista deve ser fornecida
     * @param tag tag do log
     *
     */
    @JvmStatic
    @JvmOverloads
    fun logError(message: String, e: Throwable? = null, tag: String = TAG) {
    }
}

/**
 * **filterElements** : extension que tem a função de filtrar o arquivo da classe que chamou
 * o log de debug/error com base nas classes cujo nome começa com `br.`.
 *
 * @return Retorna "arquivo:linha|" do primeiro elemento encontrado, ou vazio se não houver
 */
fun Array<StackTraceElement>.filterElements(): String {
    // Any failure yields an empty prefix instead of throwing.
    return try {
        // Stack arrays start at the innermost frame, so the nearest matching caller wins.
        firstOrNull {
            // Null checks come first so the string tests never see null, and frames in SmartLog.kt
            // and Logger.kt are skipped so the logging wrappers are not reported.
            it.fileName != null &&
                    it.className != null &&
                    it.className.startsWith("br.") &&
                    !it.fileName.contains("SmartLog.kt") &&
                    !it.fileName.contains("Logger.kt")
        }?.run {
            "${fileName}:${lineNumber}|"
        } ?: ""
    } catch (e: Exception) {
        ""
    }
}
