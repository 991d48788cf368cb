/*
 * Manual activation metric recording whether the user profile was saved.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation

data class ManualActivationMetricUserProfile(val userProfileSaved: Boolean) : ManualActivationMetric()
