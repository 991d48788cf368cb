/*
 * Named manual activation step, stamped with the Clock time when built.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation

import br.com.obnelia.pagseguro.lib.device.clock.Clock

data class ManualActivationMetricStep(
    val activationStep: String,
    internal val timeMetricStep: Long = Clock.currentTimeMillis(),
    internal var idStepMetric: Long? = null
) : ManualActivationMetric()
