package br.com.obnelia.pagseguro.plugpagservice.wrapper.metric

/** One call to the payment service, handed to the metric listener given to PlugPag. */
data class WrapperMetric(
    val operation: String,
    val isAsync: Boolean,
    val durationMillis: Long,
    val success: Boolean
)
