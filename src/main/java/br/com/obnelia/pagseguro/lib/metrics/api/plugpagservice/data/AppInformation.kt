/*
 * Carries version and name details plus a command code, and every field may be null.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data

data class AppInformation(
    val appPlugPagServiceVersion: String?,
    val appBindedVersion: String?,
    val appBindedName: String?,
    val runningCommand: Int?,
    val appWrapperVersion: String?,
)
