/*
 * Holds one recorded step of a tech activation; its key field is named id.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

data class TableTechActivationMetricStep(
  val id: Long,
  val idTechActivation: String,
  val techActivationStep: String?,
  val timeMetricStep: Long?
)
