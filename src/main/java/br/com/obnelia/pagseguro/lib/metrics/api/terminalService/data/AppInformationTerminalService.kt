/*
 * Holds nullable bind-time, version and name details for a terminal-service binding.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data

data class AppInformationTerminalService(
    val timeBindedService: Long?,
    val appTerminalServiceVersion: String?,
    val appBindedVersion: String?,
    val appBindedName: String?,
    val appWrapperVersion: String?
)
