package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation

/** Links the metric id to its TableMetricData row. */
data class TechActivationMetricData(val idTechActivation: String, val idMetric: Long)
