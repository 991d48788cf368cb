package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation

/** Links the metric id to its TableMetricData row. */
data class PagBankActivationMetricData(val idActivation: String, val idMetric: Long)
