/*
 * Manual activation metric recording whether the roll meter date was saved.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation

data class ManualActivationMetricRollMeterDate(val rollMeterDateSaved: Boolean) : ManualActivationMetric()
