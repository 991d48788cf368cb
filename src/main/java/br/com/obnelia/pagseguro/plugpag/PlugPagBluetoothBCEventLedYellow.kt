/*
 * Lights the terminal's yellow LED through the shared device-command runner and returns that
 * runner's reply string or its failure code.
 */
package br.com.obnelia.pagseguro.plugpag

import br.com.obnelia.pagseguro.lib.commandbc.CommandEnum
import br.com.obnelia.pagseguro.libswitch.comm.BCCommandApi
import br.com.obnelia.pagseguro.libswitch.comm.LedColor

suspend fun ledYellow(): String {
    return PlugPagBluetoothBCEvent.runDeviceCommand(CommandEnum.TURN_LED) {
        BCCommandApi.turnOnLed(LedColor.YELLOW, 5)
    }
}
