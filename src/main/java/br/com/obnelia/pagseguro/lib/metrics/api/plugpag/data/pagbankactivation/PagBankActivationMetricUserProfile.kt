/*
 * PagBank activation metric recording whether the user profile was saved.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation

data class PagBankActivationMetricUserProfile(val userProfileSaved: Boolean) : PagBankActivationMetric()
