package br.com.obnelia.pagseguro.lib.metrics.v2.extension

import br.com.obnelia.pagseguro.lib.metrics.v2.model.MetricEvent

/**
 * Readable dump of an event for debug logs: its name, then one attribute a line.
 */
internal fun MetricEvent.debugLog(): String =
    attributes.entries.joinToString(separator = "\n", prefix = "MetricEvent $eventName\n") {
        "  ${it.key} = ${it.value}"
    }
