/*
 * Each call builds a new AndroidNewRelicMetricTool, exposed only through the IMetricTool
 * interface.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.tool.newrelic

import br.com.obnelia.pagseguro.lib.metrics.v2.tool.IMetricTool

internal object NewRelicMetricToolFactory {
    fun createTool(): IMetricTool = AndroidNewRelicMetricTool()
}
