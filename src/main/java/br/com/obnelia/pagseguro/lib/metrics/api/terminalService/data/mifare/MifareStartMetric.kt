package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.mifare

import br.com.obnelia.pagseguro.lib.device.clock.Clock
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data.AppInformationTerminalService

/**
 * The start time is read from Clock when the object is built. appInformation follows a defaulted
 * parameter, so leaving out the time means passing appInformation by name.
 */
data class MifareStartMetric(

    // Nome da operação que vai ser executada.
    val operationServiceName: String?,

    // Comando do terminal que vai ser executado.
    val terminalServiceCommand: String?,

    // Recebe o tempo que o comando iniciou.
    val timeMetricStart: Long = Clock.currentTimeMillis(),

    // Recebe as informações do aplicativo para sua identificação.
    val appInformation: AppInformationTerminalService

) : MifareMetric() {

    override fun shouldClearUniqueIdBefore(): Boolean {
        return true
    }
}
