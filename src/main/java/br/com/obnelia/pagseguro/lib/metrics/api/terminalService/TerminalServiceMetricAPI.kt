/*
 * Stores terminal-service metrics for Mifare, LED, beep and printer commands through a repository
 * taken from the global injection registry. onMetricReceived logs the metric's class name and
 * dispatches on its concrete type. Each insert method follows one sequence: optionally clear that
 * class's unique id, get or create the id through the base class with a repository insert as the
 * lambda, set it on the metric, store the type-specific rows, then optionally clear the id again.
 * All four methods share the lazily resolved repository.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.terminalService

import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.common.BaseWithUniqueIdMetricAPI
import br.com.obnelia.pagseguro.lib.metrics.api.common.IMetricAPI
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.ITerminalServiceMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.beep.BeepMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.led.LedMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.mifare.MifareMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.printer.PrinterMetric
import br.com.obnelia.pagseguro.lib.metrics.exception.MetricException
import br.com.obnelia.pagseguro.lib.metrics.log.Logger
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.typeOf

class TerminalServiceMetricAPI : BaseWithUniqueIdMetricAPI<ITerminalServiceMetric> {

    constructor() : super()
    constructor(scope: CoroutineScope) : super(scope)

    // Resolved from the global injection registry on first use
    private val repository: TerminalServiceRepository by lazy {
        GlobalScope.getInstance(
            object : FullInjectType<TerminalServiceRepository>(typeOf<TerminalServiceRepository>()) {}.type
        ) as TerminalServiceRepository
    }

    @Throws(MetricException::class)
    override suspend fun onMetricReceived(metric: ITerminalServiceMetric) {
        // simpleName is null for anonymous classes, so the log then reads "null".
        val metricName = metric::class.simpleName

        Logger.log("Metric received -> $metricName")

        // Only these four types are handled; any other ITerminalServiceMetric implementation ends
        // in a MetricException.
        when (metric) {
            is MifareMetric -> insertMifareMetric(metric)
            is LedMetric -> insertLedMetric(metric)
            is BeepMetric -> insertBeepMetric(metric)
            is PrinterMetric -> insertPrinterMetric(metric)
            else -> throw MetricException("Invalid TerminalServiceMetric")
        }
    }

    @Throws(MetricException::class)
    internal fun insertMifareMetric(metric: MifareMetric) {
        with(metric) {
            // Clearing first makes createOrGetUniqueID below start from no stored id for
            // MifareMetric.
            if (shouldClearUniqueIdBefore()) {
                Logger.log("Clearing unique id before handle metric.")
                clearUniqueID(MifareMetric::class)
            }

            // The id has to be set on the metric before insertMifareMetricsByType runs, because
            // that call receives the same metric object.
            idMifareCommand = createOrGetUniqueID(MifareMetric::class) {
                repository.insertMetricDataAndMifareMetricData(it)
            }

            repository.insertMifareMetricsByType(metric)

            // Clearing afterwards leaves no stored id, so the next MifareMetric does not reuse
            // this one.
            if (shouldClearUniqueIdAfter()) {
                Logger.log("Clearing unique id after handle metric.")
                clearUniqueID(MifareMetric::class)
            }
        }
    }

    @Throws(MetricException::class)
    internal fun insertLedMetric(metric: LedMetric) {
        with(metric) {
            if (shouldClearUniqueIdBefore()) {
                Logger.log("Clearing unique id before handle metric.")
                clearUniqueID(LedMetric::class)
            }

            // Same sequence as the Mifare method, but keyed by LedMetric::class, so LED ids are
            // tracked apart from the other types.
            idLedCommand = createOrGetUniqueID(LedMetric::class) {
                repository.insertMetricDataAndLedMetricData(it)
            }

            repository.insertLedMetricsByType(metric)

            if (shouldClearUniqueIdAfter()) {
                Logger.log("Clearing unique id after handle metric.")
                clearUniqueID(LedMetric::class)
            }
        }
    }

    @Throws(MetricException::class)
    internal fun insertBeepMetric(metric: BeepMetric) {
        with(metric) {
            if (shouldClearUniqueIdBefore()) {
                Logger.log("Clearing unique id before handle metric.")
                clearUniqueID(BeepMetric::class)
            }

            // Keyed by BeepMetric::class, so the clear calls above and below touch only the beep
            // id.
            idBeepCommand = createOrGetUniqueID(BeepMetric::class) {
                repository.insertMetricDataAndBeepMetricData(it)
            }

            repository.insertBeepMetricsByType(metric)

            if (shouldClearUniqueIdAfter()) {
                Logger.log("Clearing unique id after handle metric.")
                clearUniqueID(BeepMetric::class)
            }
        }
    }

    @Throws(MetricException::class)
    internal fun insertPrinterMetric(metric: PrinterMetric) {
        with(metric) {
            if (shouldClearUniqueIdBefore()) {
                Logger.log("Clearing unique id before handle metric.")
                clearUniqueID(PrinterMetric::class)
            }

            // Keyed by PrinterMetric::class; the id goes into idPrinterCommand before the printer
            // rows are inserted.
            idPrinterCommand = createOrGetUniqueID(PrinterMetric::class) {
                repository.insertMetricDataAndPrinterMetricData(it)
            }

            repository.insertPrinterMetricsByType(metric)

            if (shouldClearUniqueIdAfter()) {
                Logger.log("Clearing unique id after handle metric.")
                clearUniqueID(PrinterMetric::class)
            }
        }
    }

    companion object {
        /**
         * The getter builds a new TerminalServiceMetricAPI on every access with the no-argument
         * constructor, so each caller gets its own lazy repository field.
         */
        val instance: IMetricAPI<ITerminalServiceMetric> get() = TerminalServiceMetricAPI()
    }
}
