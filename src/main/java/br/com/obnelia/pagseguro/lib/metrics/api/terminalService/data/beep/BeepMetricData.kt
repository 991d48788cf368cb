package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.beep

/** Links the metric id to its TableMetricData row. */
data class BeepMetricData(val idBeepCommand: String, val idMetric: Long)
