/*
 * PagBank activation metric holding an Int poolingCounter under the shared activation id.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation

data class PagBankActivationMetricPoolingCounter(val poolingCounter: Int) : PagBankActivationMetric()
