/*
 * Manual activation metric recording whether product initialization succeeded.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation

data class ManualActivationMetricProductInitialization(
    val productInitializationSuccessfully: Boolean
) : ManualActivationMetric()
