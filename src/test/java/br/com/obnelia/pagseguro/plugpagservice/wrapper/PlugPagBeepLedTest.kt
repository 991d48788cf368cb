/*
 * Checks that the LED and beep calls reach the service on an activated terminal and return RET_OK.
 * Each test builds its own WithService and asserts only on the return code.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagBeepData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagLedData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The reader's lights and beeper. */
@RunWith(RobolectricTestRunner::class)
class PlugPagBeepLedTest {

    @Test
    fun ledTakesTheFourLightsMask() {
        val p = WithService().plugPag
        // The mask 0b0101 sets two of the four bits.
        assertEquals(PlugPag.RET_OK, p.setLed(PlugPagLedData(0b0101)))
    }

    @Test
    fun beepPlaysATone() {
        val p = WithService().plugPag
        assertEquals(PlugPag.RET_OK, p.beep(PlugPagBeepData(2000, 200)))
    }
}
