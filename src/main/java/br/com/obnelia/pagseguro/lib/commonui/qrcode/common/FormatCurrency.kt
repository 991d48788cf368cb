/*
 * Formats a non-negative amount as Brazilian real currency text with at most two decimal places,
 * and throws NumberFormatException for negative amounts.
 */
package br.com.obnelia.pagseguro.lib.commonui.qrcode.common

import java.text.NumberFormat
import java.util.Locale

internal object FormatCurrency {
    @Throws(NumberFormatException::class)
    fun formatMonetaryValue(value: Double): String {
        // Zero passes this check and is formatted normally; only strictly negative amounts are
        // rejected.
        if (value < 0.0) {
            throw NumberFormatException("Valor não pode ser negativo")
        }

        val currencyFormatter = NumberFormat.getCurrencyInstance(
            Locale(PORTUGUESE_LANGUAGE, COUNTRY_BRAZIL)
        ).apply {
            maximumFractionDigits = 2
        }

        // The formatter separates symbol and amount with a non-breaking space
        return currencyFormatter.format(value)
            .replace('\u00A0', ' ')
    }

    private const val COUNTRY_BRAZIL = "BR"
    private const val PORTUGUESE_LANGUAGE = "pt"
}
