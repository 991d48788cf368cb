package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation

/** Links the metric id to its TableMetricData row. */
data class ManualActivationMetricData(val idActivation: String, val idMetric: Long)
