/*
 * Named PagBank activation step, stamped with the Clock time when built.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation

import br.com.obnelia.pagseguro.lib.device.clock.Clock

data class PagBankActivationMetricStep(
    val activationStep: String,
    internal val timeMetricStep: Long = Clock.currentTimeMillis(),
    internal var idStepMetric: Long? = null
) : PagBankActivationMetric()
