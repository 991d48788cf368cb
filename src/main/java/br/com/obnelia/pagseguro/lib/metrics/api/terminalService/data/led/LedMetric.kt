/*
 * Base for LED command metrics; idLedCommand is lateinit, so reading it before the API sets it
 * throws.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.led

import br.com.obnelia.pagseguro.lib.metrics.api.common.data.IMetricWithUniqueId
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.ITerminalServiceMetric

/** Metrics stored together under one [idLedCommand], which the API sets. */
abstract class LedMetric : ITerminalServiceMetric, IMetricWithUniqueId {
    lateinit var idLedCommand: String
}
