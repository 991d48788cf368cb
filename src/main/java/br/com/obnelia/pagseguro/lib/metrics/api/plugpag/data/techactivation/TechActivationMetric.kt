/*
 * Base for technical activation metrics; idTechActivation is lateinit, so reading it before the
 * API sets it throws.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation

import br.com.obnelia.pagseguro.lib.metrics.api.common.data.IMetricWithUniqueId
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.IPlugPagMetric

/** Metrics stored together under one [idTechActivation], which the API sets. */
abstract class TechActivationMetric : IPlugPagMetric, IMetricWithUniqueId {
    lateinit var idTechActivation: String
}
