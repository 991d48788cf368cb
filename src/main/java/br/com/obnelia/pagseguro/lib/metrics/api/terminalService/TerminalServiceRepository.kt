/*
 * Stores terminal-service metrics (mifare, LED, beep, printer) through a TerminalServiceDao that
 * is resolved lazily from the global injection scope. Each kind has two entry points. A link
 * method first inserts a generic MetricData row typed for that kind, then uses the id it returns
 * to insert a kind-specific row tying it to the caller's metric id. A by-type method routes start
 * and result metrics to the DAO. No state is kept beyond the DAO reference.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.terminalService

import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.common.data.MetricData
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.dao.TerminalServiceDao
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.beep.BeepMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.beep.BeepMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.beep.BeepResultMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.beep.BeepStartMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.led.LedMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.led.LedMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.led.LedResultMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.led.LedStartMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.mifare.MifareMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.mifare.MifareMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.mifare.MifareResultMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.mifare.MifareStartMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.printer.PrinterMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.printer.PrinterMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.printer.PrinterResultMetric
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.printer.PrinterStartMetric
import br.com.obnelia.pagseguro.lib.metrics.exception.MetricException
import br.com.obnelia.pagseguro.lib.metrics.extension.isInserted
import br.com.obnelia.pagseguro.lib.metrics.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.type.MetricType
import kotlin.reflect.typeOf

internal class TerminalServiceRepository {
    companion object {
        /**
         * Builds a new repository on every call, so each caller gets its own lazily resolved DAO
         * reference rather than a shared one.
         */
        fun getInstance() = TerminalServiceRepository()
    }

    // resolved lazily from the global injection scope using a full type token
    private val dao by lazy {
        // The anonymous FullInjectType subclass keeps the full generic type at runtime for the
        // lookup; the cast throws ClassCastException if the scope returns something else.
        GlobalScope.getInstance(
            object : FullInjectType<TerminalServiceDao>(typeOf<TerminalServiceDao>()) {}.type
        ) as TerminalServiceDao
    }

    /**
     * Returns true only when both inserts succeed: for example, if the MetricData insert is not
     * reported as inserted, no MifareMetricData row is attempted and false comes back.
     */
    fun insertMetricDataAndMifareMetricData(idMetric: String): Boolean {
        Logger.log("Inserting relationship between MetricData and MifareMetric")
        // The parent row goes in first because its generated id becomes the second field of the
        // link row.
        val idTSMetric = dao.insert(
            MetricData(
                type = MetricType.TS_MIFARE
            )
        )
        return if (idTSMetric.isInserted()) {
            // The link row pairs the caller's idMetric with the new id, and its own insert outcome
            // becomes the method's result.
            dao.insert(
                MifareMetricData(
                    idMetric,
                    idTSMetric
                )
            ).isInserted()
        } else {
            // Logged and reported as false; the caller's idMetric is left without a link row.
            Logger.log("Fail to insert MetricData on mifare metric (terminal service)")
            false
        }
    }

    /**
     * Same two-step flow as the mifare variant, with a TS_LED parent row and a LedMetricData link.
     */
    fun insertMetricDataAndLedMetricData(idMetric: String): Boolean {
        Logger.log("Inserting relationship between MetricData and LedMetric")
        val idTSMetric = dao.insert(
            MetricData(
                type = MetricType.TS_LED
            )
        )
        return if (idTSMetric.isInserted()) {
            dao.insert(
                LedMetricData(
                    idMetric,
                    idTSMetric
                )
            ).isInserted()
        } else {
            Logger.log("Fail to insert MetricData on led metric (terminal service)")
            false
        }
    }

    /**
     * Same flow with a TS_BEEP parent row and a BeepMetricData link.
     */
    fun insertMetricDataAndBeepMetricData(idMetric: String): Boolean {
        Logger.log("Inserting relationship between MetricData and BeepMetric")
        val idTSMetric = dao.insert(
            MetricData(
                type = MetricType.TS_BEEP
            )
        )
        return if (idTSMetric.isInserted()) {
            dao.insert(
                BeepMetricData(
                    idMetric,
                    idTSMetric
                )
            ).isInserted()
        } else {
            Logger.log("Fail to insert MetricData on beep metric (terminal service)")
            false
        }
    }

    /**
     * Same flow with a TS_PRINTER parent row and a PrinterMetricData link.
     */
    fun insertMetricDataAndPrinterMetricData(idMetric: String): Boolean {
        Logger.log("Inserting relationship between MetricData and PrinterMetric")
        val idTSMetric = dao.insert(
            MetricData(
                type = MetricType.TS_PRINTER
            )
        )
        return if (idTSMetric.isInserted()) {
            dao.insert(
                PrinterMetricData(
                    idMetric,
                    idTSMetric
                )
            ).isInserted()
        } else {
            Logger.log("Fail to insert MetricData on PrinterMetric (terminal service)")
            false
        }
    }

    /**
     * Throws MetricException for any MifareMetric that is neither a start nor a result metric; the
     * DAO's insert result is discarded.
     */
    @Throws(MetricException::class)
    fun insertMifareMetricsByType(metric: MifareMetric) {
        Logger.log("Inserting mifare metric by type -> ${metric::class.simpleName}")
        when(metric) {
            is MifareStartMetric -> {
                // Both branches pass the same object, but the smart cast gives each call a
                // different static type, so the compiler picks the type-specific insert overload.
                dao.insert(metric)
            }
            is MifareResultMetric -> {
                dao.insert(metric)
            }
            else -> throw MetricException("Metric unknown")
        }
    }

    @Throws(MetricException::class)
    fun insertLedMetricsByType(metric: LedMetric) {
        // Same dispatch as for mifare metrics: start and result subtypes each reach their own
        // insert overload, anything else throws.
        Logger.log("Inserting led metric by type -> ${metric::class.simpleName}")
        when(metric) {
            is LedStartMetric -> {
                dao.insert(metric)
            }
            is LedResultMetric -> {
                dao.insert(metric)
            }
            else -> throw MetricException("Metric unknown")
        }
    }

    @Throws(MetricException::class)
    fun insertBeepMetricsByType(metric: BeepMetric) {
        // Beep metrics follow the same start/result dispatch, throwing MetricException for other
        // subtypes.
        Logger.log("Inserting beep metric by type -> ${metric::class.simpleName}")
        when(metric) {
            is BeepStartMetric -> {
                dao.insert(metric)
            }
            is BeepResultMetric -> {
                dao.insert(metric)
            }
            else -> throw MetricException("Metric unknown")
        }
    }

    @Throws(MetricException::class)
    fun insertPrinterMetricsByType(metric: PrinterMetric) {
        // Printer metrics follow the same dispatch; other PrinterMetric subtypes raise
        // MetricException.
        Logger.log("Inserting PrinterMetric by type -> ${metric::class.simpleName}")
        when(metric) {
            is PrinterStartMetric -> {
                dao.insert(metric)
            }
            is PrinterResultMetric -> {
                dao.insert(metric)
            }
            else -> throw MetricException("Metric unknown")
        }
    }
}
