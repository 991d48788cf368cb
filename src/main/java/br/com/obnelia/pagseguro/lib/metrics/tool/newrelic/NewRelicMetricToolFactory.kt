/*
 * Hands out the New Relic tool, always as its Android implementation.
 */
package br.com.obnelia.pagseguro.lib.metrics.tool.newrelic

import br.com.obnelia.pagseguro.lib.metrics.tool.IMetricTool

object NewRelicMetricToolFactory {
    fun createTool(): IMetricTool = AndroidNewRelicMetricTool()
}
