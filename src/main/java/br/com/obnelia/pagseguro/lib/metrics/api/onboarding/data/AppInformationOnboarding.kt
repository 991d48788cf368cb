package br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data

/** What onboarding metrics tell of the app bound to the service and of the device. */
data class AppInformationOnboarding(
    val timeBindedService: Long?,
    val appBindedName: String?,
    val serialNumberKey: String?,
    val deviceModelKey: String?,
    val plugPagServiceVersion: String?
)
