/*
 * Reads the system clock as epoch milliseconds, or formats that instant day-first in the pt-BR
 * locale.
 */
package br.com.obnelia.pagseguro.lib.device.clock

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The device's wall clock. */
object Clock {

    /**
     * Metric classes read their default timestamps through this.
     */
    fun currentTimeMillis(): Long = System.currentTimeMillis()

    /** Current date and time as dd/MM/yyyy HH:mm:ss. */
    fun currentDateTimeSimpleBRFormat(): String =
        SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale("pt", "BR")).format(Date(currentTimeMillis()))
}
