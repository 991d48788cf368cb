/*
 * Wraps another IMetricTool so that an AuditableLog is stored for each successfully sent event,
 * except the DAILY_REPORT_METRIC event. The log goes through a MetricAuditDao that is taken from
 * GlobalScope the first time it is needed. The tool name and the send result come straight from
 * the wrapped tool, and a failed audit insert is logged without changing either.
 */
package br.com.obnelia.pagseguro.lib.metrics.tool.report

import br.com.obnelia.pagseguro.lib.inject.factory.InjectFactory
import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.database.dao.MetricAuditDao
import br.com.obnelia.pagseguro.lib.metrics.event.MetricEvent
import br.com.obnelia.pagseguro.lib.metrics.exception.MetricException
import br.com.obnelia.pagseguro.lib.metrics.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.tool.IMetricTool
import kotlin.reflect.typeOf

class AuditableMetricTool(private val metricTool: IMetricTool) : IMetricTool {

    override val toolName: String
        get() = metricTool.toolName

    // Resolved from the global injection scope on first use
    private val metricAuditDao: MetricAuditDao by lazy {
        val factory: InjectFactory = GlobalScope
        factory.getInstance(
            object : FullInjectType<MetricAuditDao>(typeOf<MetricAuditDao>()) {}.type
        ) as MetricAuditDao
    }

    @Throws(MetricException::class)
    override fun sendMetricEvent(metricEvent: MetricEvent): Boolean {
        return metricTool.sendMetricEvent(metricEvent).also { sent ->
            if (sent && metricEvent.eventName != "DAILY_REPORT_METRIC") {
                insertAuditableLog(metricEvent)
            }
        }
    }

    internal fun insertAuditableLog(metricEvent: MetricEvent) {
        // Any failure here, including resolving the DAO on first access, is logged and swallowed,
        // so sendMetricEvent still returns the wrapped result.
        try {
            metricAuditDao.insert(
                AuditableLog(
                    toolName,
                    metricEvent.eventName
                )
            )
        } catch (e: Exception) {
            Logger.log("Cannot add AuditableLog for ${metricEvent.eventName}", tr = e)
        }
    }
}
