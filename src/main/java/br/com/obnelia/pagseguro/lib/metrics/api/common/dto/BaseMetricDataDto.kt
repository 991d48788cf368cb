/*
 * Subclasses such as OnboardingActivationMetricDto take the row id as a constructor property.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.common.dto

/** A metric read from TableMetricData, whose row [idMetric] the send flags are cleared on. */
abstract class BaseMetricDataDto : IMetricDto {
    abstract val idMetric: Long
}
