/*
 * Sends one caller-built command string to the terminal and returns its decoded reply. The steps
 * run in order: check the connection, pack and send, read an acknowledgement byte, read the
 * response buffer, clean the text, then clear the serial buffer. A closed connection or an empty
 * reply yields the command value followed by "031".
 */
package br.com.obnelia.pagseguro.plugpag

import br.com.obnelia.pagseguro.lib.bluetooth.gatt.DataBytes
import br.com.obnelia.pagseguro.lib.commandbc.CommandEnum
import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.libswitch.comm.BComp

suspend fun runDeviceCommandBlock(command: CommandEnum, getCommand: () -> String): String {
    if (!PlugPagBluetoothBCEvent.isConnectionOpen()) {
        SmartLog.log("Connection is not opened")
        return "${command.value}031"
    }

    val bytesArray = DataBytes.packData(getCommand())

    BComp.SendBlock(bytesArray, bytesArray.size)

    // The acknowledgement byte is only logged and never changes the result.
    val response = BComp.communication.getByte(5000)
    SmartLog.log("Command response ack: $response")

    val bufferArray = BComp.communication.getReceivedBuffer(5000)

    // Drops the first 0x16 byte of the response before decoding it
    var result = bufferArray?.toMutableList()
        ?.apply {
            this.remove(0x16)
        }
        ?.toByteArray()
        ?.let { String(it) }
        ?: ""

    SmartLog.log("Command response: $result")

    // Info replies keep their punctuation. Every other reply is cut down to letters and digits, so
    // "AB-12" becomes "AB12".
    result = if (result.startsWith(CommandEnum.GET_INFO.value) || result.startsWith(CommandEnum.GET_TERMINAL_INFO.value)) {
        result
    } else {
        result.replace("[^a-zA-Z0-9]".toRegex(), "")
    }

    SmartLog.log("CommandResult $result")

    BComp.communication.clearSerial()
    // The cleanup can leave nothing, for example when a reply held only symbols, and then the
    // failure code is returned.
    return result.takeIf { it.isNotEmpty() } ?: "${command.value}031"
}
