/*
 * Holds the outcome of a printer operation as a data class in which every field is a nullable var
 * defaulting to null, so an instance can be created empty and filled in afterwards.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.printer

import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.ITerminalServiceResultMetric

/**
 * The fields marked override implement the ITerminalServiceResultMetric properties; the
 * printer-specific ones listed before them exist only on this class.
 */
data class PrinterResultMetric(var printerPath: String? = null,
                                var printerResult: Int? = null,
                                var printerMessage: String? = null,
                                var printerErrorCode: String? = null,
                                var printerStep: Int? = null,
                                var fileSize: Long? = null,
                                override var timeMetricResult: Long? = null,
                                override var operationName: String? = null,
                                override var result: Int? = null,
                                override var errorCode: String? = null,
                                override var message: String? = null,
                                override var hasErrorDeliver: Boolean? = null,
                                override var busySafeService: Boolean? = null) : PrinterMetric(), ITerminalServiceResultMetric {

    /**
     * Overrides the PrinterMetric hook with true, while PrinterStartMetric overrides
     * shouldClearUniqueIdBefore instead, so the start and result metrics each set a different
     * hook.
     */
    override fun shouldClearUniqueIdAfter() = true
}
