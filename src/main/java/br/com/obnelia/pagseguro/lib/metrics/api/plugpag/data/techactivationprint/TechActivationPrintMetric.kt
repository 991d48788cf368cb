/*
 * Base for technical activation print metrics; idTechActivationPrint is lateinit, so reading it
 * before the API sets it throws.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivationprint

import br.com.obnelia.pagseguro.lib.metrics.api.common.data.IMetricWithUniqueId
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.IPlugPagMetric

/** Metrics stored together under one [idTechActivationPrint], which the API sets. */
abstract class TechActivationPrintMetric : IPlugPagMetric, IMetricWithUniqueId {
    lateinit var idTechActivationPrint: String
}
