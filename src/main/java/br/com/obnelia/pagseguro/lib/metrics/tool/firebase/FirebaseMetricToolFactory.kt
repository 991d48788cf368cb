/*
 * Hands out the Firebase tool, always as its Android implementation.
 */
package br.com.obnelia.pagseguro.lib.metrics.tool.firebase

import br.com.obnelia.pagseguro.lib.metrics.tool.IMetricTool

object FirebaseMetricToolFactory {
    fun createTool(): IMetricTool = AndroidFirebaseMetricTool()
}
