/*
 * Checks which code and message PlugPagError reports when several fields are set. The first test
 * works on the shared instance, so it resets it first and last. A printer exception followed by a
 * pinpad exception leaves the pinpad code in front, while printerError keeps 002. The second test
 * builds instances directly and ends with a result of -1 that falls to the unknown code.
 */
package br.com.obnelia.pagseguro.lib.plugpagerror

import br.com.obnelia.pagseguro.lib.plugpagerror.exception.PinPadCommunicationException
import br.com.obnelia.pagseguro.lib.plugpagerror.exception.PrinterNoPaperException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PlugPagErrorTest {

    @Test
    fun aLayerFailureGivesItsPrefixedCodeAndMessageAndThePinpadOutranksThePrinter() {
        val error = PlugPagError.getInstance()
        error.reset()
        PrinterNoPaperException().applyPlugPagError()
        // The printer's code 002 takes the prefix I, giving I002.
        assertEquals("I002", error.getErrorCode())
        assertEquals("Impressora sem papel. Troque a bobina e tente novamente.", error.getErrorMessage())
        assertTrue(error.isFailure)

        PinPadCommunicationException().applyPlugPagError()
        assertEquals("C31", error.getErrorCode())
        assertTrue(error.getErrorMessage().startsWith("Erro de comunicação"))
        assertEquals("002", error.printerError)
        error.reset()
        assertEquals(PlugPagError.ERROR_CODE_SUCCESS, error.getErrorCode())
    }

    @Test
    fun backendAndNetworkErrorsYieldToTheLayerThatExplainsThem() {
        // a disabled account (mobile 2071) is reported instead of its switch error
        val disabled = PlugPagError(beSwitchError = "05", beMobileError = "2071", beMobileErrorMessage = "Conta desabilitada")
        // The mobile error is chosen over switch error 05 and takes the prefix M.
        assertEquals("M2071", disabled.getErrorCode())
        assertEquals("Conta desabilitada", disabled.getErrorMessage())
        // a switch communication error is reported as the application error behind it
        val network = PlugPagError(libSwitchError = "21", applicationError = "12")
        // Application error 12 becomes A012: prefix A and three digits.
        assertEquals("A012", network.getErrorCode())
        assertEquals("Problema na comunicacao\nTente novamente", network.getErrorMessage())
        assertEquals(PlugPagError.ERROR_CODE_UNKNOWN_ERROR, PlugPagError(result = -1, libSwitchError = "000").getErrorCode())
    }
}
