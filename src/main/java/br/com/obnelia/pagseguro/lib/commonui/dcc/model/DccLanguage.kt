/*
 * Only English and Portuguese are offered; another language needs a new constant.
 */
package br.com.obnelia.pagseguro.lib.commonui.dcc.model

/**
 * The language the currency converter shows its texts in.
 */
enum class DccLanguage {
    ENGLISH,
    PORTUGUESE
}
