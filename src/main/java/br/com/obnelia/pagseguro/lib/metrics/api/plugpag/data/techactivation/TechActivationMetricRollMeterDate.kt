/*
 * Technical activation metric recording whether the roll meter date was saved.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation

data class TechActivationMetricRollMeterDate(val rollMeterDateSaved: Boolean) : TechActivationMetric()
