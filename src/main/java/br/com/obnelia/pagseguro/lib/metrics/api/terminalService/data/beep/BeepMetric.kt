/*
 * Base for beep command metrics; idBeepCommand is lateinit, so reading it before the API sets it
 * throws.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.beep

import br.com.obnelia.pagseguro.lib.metrics.api.common.data.IMetricWithUniqueId
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.ITerminalServiceMetric

/** Metrics stored together under one [idBeepCommand], which the API sets. */
abstract class BeepMetric : ITerminalServiceMetric, IMetricWithUniqueId {
    lateinit var idBeepCommand: String
}
