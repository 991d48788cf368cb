/*
 * Technical activation metric holding an Int poolingCounter under the shared activation id.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation

data class TechActivationMetricPoolingCounter(val poolingCounter: Int) : TechActivationMetric()
