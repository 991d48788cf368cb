package br.com.obnelia.pagseguro.lib.metrics.extension

import br.com.obnelia.pagseguro.lib.metrics.event.MetricEvent

/** The event with every attribute, one per line, for debug logs. */
internal fun MetricEvent.debugLog(): String =
    attributes.entries.joinToString("\n", "MetricEvent $eventName [\n", "\n]") { "  ${it.key}: ${it.value}" }
