package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.led

/** Links the metric id to its TableMetricData row. */
data class LedMetricData(val idLedCommand: String, val idMetric: Long)
