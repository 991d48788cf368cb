/*
 * Holds one generic info metric waiting to be sent. Here result is a Long code, and additionalData
 * and runningCommand are optional extras.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

data class SelectInfoSisGenericMetricToSend(
  val idInfoSisGenericMetric: String,
  val idMetric: Long,
  val sendToFirebase: Boolean,
  val sendToNewRelic: Boolean,
  val timeMetric: Long?,
  val appVersion: String?,
  val appName: String?,
  val accountName: String?,
  val name: String?,
  val result: Long?,
  val errorMessage: String?,
  val errorCode: String?,
  val additionalData: String?,
  val runningCommand: Long?
)
