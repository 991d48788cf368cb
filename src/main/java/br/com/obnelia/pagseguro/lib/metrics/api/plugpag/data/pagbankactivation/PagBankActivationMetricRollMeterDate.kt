/*
 * PagBank activation metric recording whether the roll meter date was saved.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation

data class PagBankActivationMetricRollMeterDate(val rollMeterDateSaved: Boolean) : PagBankActivationMetric()
