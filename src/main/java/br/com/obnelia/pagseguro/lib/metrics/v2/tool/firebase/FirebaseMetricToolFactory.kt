/*
 * Each call builds a new AndroidFirebaseMetricTool, exposed only through the IMetricTool
 * interface.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.tool.firebase

import br.com.obnelia.pagseguro.lib.metrics.v2.tool.IMetricTool

internal object FirebaseMetricToolFactory {
    fun createTool(): IMetricTool = AndroidFirebaseMetricTool()
}
