package br.com.obnelia.pagseguro.lib.commandbc

/** Builds the text of the pinpad's device commands. */
class CommandBCApi {

    /** A beep of [intervalMs] milliseconds (4 digits) at [frequencyHz] hertz (5 digits). */
    fun playBeep(intervalMs: Int, frequencyHz: Int): String = CommandBCBuilder()
        .setCommand(CommandEnum.PLAY_BEEP)
        .addParamIntFormatted("%04d", intervalMs)
        .addParamIntFormatted("%05d", frequencyHz)
        .build()

    /** Asks the battery level; the reply carries it as the parameter. */
    fun getBatteryLevel(): String = CommandBCBuilder()
        .setCommand(CommandEnum.GET_BATTERY_LEVEL)
        .build()
}
