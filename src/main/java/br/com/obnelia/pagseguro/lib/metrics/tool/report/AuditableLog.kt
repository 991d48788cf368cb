package br.com.obnelia.pagseguro.lib.metrics.tool.report

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** One event a tool took, on the UTC day (yyyy-MM-dd) the daily report groups and dates by. */
data class AuditableLog(
    val toolName: String,
    val eventName: String,
    val eventDate: String = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(Date())
)
