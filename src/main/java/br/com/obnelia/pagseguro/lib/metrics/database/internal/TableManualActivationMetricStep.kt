/*
 * Holds one recorded step of a manual activation, keyed by idStepMetric.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

data class TableManualActivationMetricStep(
  val idStepMetric: Long,
  val idActivation: String,
  val activationStep: String?,
  val timeMetricStep: Long?
)
