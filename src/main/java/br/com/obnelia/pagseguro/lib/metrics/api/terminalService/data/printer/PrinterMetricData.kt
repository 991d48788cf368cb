package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.printer

/** Links the metric id to its TableMetricData row. */
data class PrinterMetricData(val idPrinterCommand: String, val idMetric: Long)
