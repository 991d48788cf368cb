/*
 * Builds commands for an LED, a beep and the battery level. The LED command is only returned as a
 * string, while the beep and battery commands are packed with DataBytes.packData and sent through
 * BComp.SendBlock, and SendBlock's integer result is returned.
 */
package br.com.obnelia.pagseguro.libswitch.comm

import br.com.obnelia.pagseguro.lib.bluetooth.gatt.DataBytes
import br.com.obnelia.pagseguro.lib.commandbc.CommandBCApi

object BCCommandApi {

    fun turnOnLed(ledColor: LedColor, timeInSeconds: Int): String {
        return br.com.obnelia.pagseguro.lib.commandbc.CommandBCBuilder()
            .setCommand(br.com.obnelia.pagseguro.lib.commandbc.CommandEnum.TURN_LED)
            .addParam("1")
            .addParam(ledColor.color)
            .addParamIntFormatted("%03d", timeInSeconds)
            .build()
    }

    fun playBeep(intervalInMilliseconds: Int, frequencyHertz: Int): Int {
        val buff = CommandBCApi().playBeep(intervalInMilliseconds, frequencyHertz)
        val toSend = DataBytes.packData(buff)
        return BComp.SendBlock(toSend, toSend.size)
    }

    fun getBatteryLevel(): Int {
        val buff = CommandBCApi().getBatteryLevel()
        val toSend = DataBytes.packData(buff)
        return BComp.SendBlock(toSend, toSend.size)
    }
}
