/*
 * One named technical activation step, timed at construction; idStepMetric starts null and stays
 * mutable.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation

import br.com.obnelia.pagseguro.lib.device.clock.Clock

data class TechActivationMetricStep(
    val techActivationStep: String,
    internal val timeMetricStep: Long = Clock.currentTimeMillis(),
    internal var idStepMetric: Long? = null
) : TechActivationMetric()
