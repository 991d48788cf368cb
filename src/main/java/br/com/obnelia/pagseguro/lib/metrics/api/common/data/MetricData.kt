/*
 * Default arguments run per construction, so each instance gets the time it was built, and type is
 * stored as metricType.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.common.data

import br.com.obnelia.pagseguro.lib.device.clock.Clock
import br.com.obnelia.pagseguro.lib.metrics.type.MetricType

/** A TableMetricData row: pending for both tools, stamped now, its id given by the database. */
internal class MetricData(
    type: MetricType,
    val idMetric: Long? = null,
    val sendToNewRelic: Boolean = true,
    val sendToFirebase: Boolean = true,
    val metricTime: Long? = Clock.currentTimeMillis()
) {
    val metricType: MetricType = type
}
