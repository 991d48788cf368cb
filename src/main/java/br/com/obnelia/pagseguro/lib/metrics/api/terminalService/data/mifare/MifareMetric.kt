/*
 * Base for Mifare command metrics; idMifareCommand is lateinit, so reading it before the API sets
 * it throws.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.mifare

import br.com.obnelia.pagseguro.lib.metrics.api.common.data.IMetricWithUniqueId
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.ITerminalServiceMetric

/** Metrics stored together under one [idMifareCommand], which the API sets. */
abstract class MifareMetric : ITerminalServiceMetric, IMetricWithUniqueId {
    lateinit var idMifareCommand: String
}
