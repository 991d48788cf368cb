package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.mifare

/** Links the metric id to its TableMetricData row. */
data class MifareMetricData(val idMifareCommand: String, val idMetric: Long)
