/*
 * Base for manual activation metrics; idActivation is lateinit, so reading it before the API sets
 * it throws.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation

import br.com.obnelia.pagseguro.lib.metrics.api.common.data.IMetricWithUniqueId
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.IPlugPagMetric

/** Metrics stored together under one [idActivation], which the API sets. */
abstract class ManualActivationMetric : IPlugPagMetric, IMetricWithUniqueId {
    lateinit var idActivation: String
}
