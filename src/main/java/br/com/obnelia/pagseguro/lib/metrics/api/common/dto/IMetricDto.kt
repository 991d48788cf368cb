/*
 * One stored metric may give several events per tool: OnboardingActivationMetricDto makes one New
 * Relic event and three Firebase events.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.common.dto

import br.com.obnelia.pagseguro.lib.metrics.event.MetricEvent

/** A stored metric ready to send: the tools it is pending for and its events for each. */
interface IMetricDto {
    val sendToNewRelic: Boolean
    val sendToFirebase: Boolean

    fun generateNewRelicMetricEvents(): List<MetricEvent>

    fun generateFirebaseMetricEvents(): List<MetricEvent>
}
