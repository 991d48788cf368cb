package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivationprint

/** Links the metric id to its TableMetricData row. */
data class TechActivationPrintMetricData(val idTechActivationPrint: String, val idMetric: Long)
