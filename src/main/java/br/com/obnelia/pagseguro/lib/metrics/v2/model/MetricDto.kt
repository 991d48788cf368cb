/*
 * Converts between MetricDto, the form callers build, and the stored Metric. toMetric and
 * toLocalMetric take name and attributes from the DTO and add context read at the moment of the
 * call: clock time, app name and version, device serial and model, and connection type.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.model

import br.com.obnelia.pagseguro.lib.device.clock.Clock
import br.com.obnelia.pagseguro.lib.device.network.Network
import br.com.obnelia.pagseguro.lib.metrics.v2.application.ApplicationIdentification
import br.com.obnelia.pagseguro.lib.metrics.v2.extension.toHashMap
import br.com.obnelia.pagseguro.lib.metrics.v2.extension.toStringFormatted
import br.com.obnelia.pagseguro.lib.metrics.v2.sessionId.SessionIdManager
import br.com.obnelia.pagseguro.lib.model.DeviceInformation

/**
 * A metric as its callers record it: a name and its attributes, sent to New Relic unless told
 * otherwise.
 */
data class MetricDto(
    val name: String,
    val attributes: HashMap<String, String>,
    val sendToNewRelic: Boolean = true
)

/**
 * Back from the stored form: the attributes are read from the string toStringFormatted wrote.
 */
fun Metric.toMetricDto(): MetricDto = MetricDto(name, attributes.toHashMap(), sendToNewRelic)

/**
 * Builds the full record: it also sets a session id and the sendToNewRelic flag, and writes
 * attributes with toStringFormatted, the form toMetricDto reads back.
 */
fun MetricDto.toMetric(): Metric {
    return Metric().apply {
        this.name = this@toMetric.name
        this.timeStamp = Clock.currentTimeMillis()
        this.timeStampFormat = Clock.currentDateTimeSimpleBRFormat()
        this.appName = ApplicationIdentification.appName
        this.appVersion = ApplicationIdentification.appVersion
        this.serialUUID = DeviceInformation.serialNumber
        this.model = DeviceInformation.model
        this.sessionId = SessionIdManager.getUniqueSessionId()
        this.connectionType = Network.currentConnectionType().name
        this.attributes = this@toMetric.attributes.toStringFormatted()
        this.sendToNewRelic = this@toMetric.sendToNewRelic
    }
}

/**
 * Unlike toMetric, it sets no session id, leaves sendToNewRelic at Metric's default, and stores
 * attributes as HashMap's toString text, such as {code=42, step=pay}, not the toStringFormatted
 * form.
 */
fun MetricDto.toLocalMetric(): Metric {
    return Metric().apply {
        this.name = this@toLocalMetric.name
        this.timeStamp = Clock.currentTimeMillis()
        this.timeStampFormat = Clock.currentDateTimeSimpleBRFormat()
        this.appName = ApplicationIdentification.appName
        this.appVersion = ApplicationIdentification.appVersion
        this.serialUUID = DeviceInformation.serialNumber
        this.model = DeviceInformation.model
        this.connectionType = Network.currentConnectionType().name
        this.attributes = this@toLocalMetric.attributes.toString()
    }
}
