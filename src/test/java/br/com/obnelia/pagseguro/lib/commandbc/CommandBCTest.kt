package br.com.obnelia.pagseguro.lib.commandbc

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommandBCTest {

    @Test
    fun commandsCarryTheirIdAndTheLengthOfTheirParameters() {
        assertEquals("BEP009050002000", CommandBCApi().playBeep(500, 2000))
        assertEquals("BAT", CommandBCApi().getBatteryLevel())
        assertEquals(
            "LED0051G005",
            CommandBCBuilder().setCommand(CommandEnum.TURN_LED).addParam("1").addParam("G").addParamIntFormatted("%03d", 5).build()
        )
    }

    @Test
    fun aReplyGivesItsStatusAndParameterOrMinusOneWhenItIsAnotherCommands() {
        val reply = "\u0016BAT000003085"
        assertEquals(0, Command.getResult(CommandEnum.GET_BATTERY_LEVEL, reply))
        assertEquals("085", Command.getParam(CommandEnum.GET_BATTERY_LEVEL, reply))
        assertEquals(-1, Command.getResult(CommandEnum.TURN_LED, reply))
    }
}
