/*
 * Base for printer command metrics; idPrinterCommand is lateinit, so reading it before the API
 * sets it throws.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.printer

import br.com.obnelia.pagseguro.lib.metrics.api.common.data.IMetricWithUniqueId
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.ITerminalServiceMetric

/** Metrics stored together under one [idPrinterCommand], which the API sets. */
abstract class PrinterMetric : ITerminalServiceMetric, IMetricWithUniqueId {
    lateinit var idPrinterCommand: String
}
