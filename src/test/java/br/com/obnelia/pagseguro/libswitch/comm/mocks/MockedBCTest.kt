package br.com.obnelia.pagseguro.libswitch.comm.mocks

import br.com.obnelia.pagseguro.plugpag.IPlugPag
import br.com.obnelia.pagseguro.plugpag.exception.mock.PlugPagMockImportingFailedException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MockedBCTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aRecordedScenarioIsReplayedPollByPollAndTravelsAsAZip() {
        val gravacao = MockedBCImpl(app, "venda debito", IPlugPag.MockModes.DEFAULT)
        gravacao.getInfoRec(0, "00", "PAX D195 1.0")
        gravacao.startCheckEventRec(0, "00:11")
        gravacao.checkEventRec(1, "aguardando")
        gravacao.checkEventRec(0, "cartao inserido")

        MockedBCTransfer.export(app, "venda debito")
        MockedBCData.getInstance(app).remove("venda debito")
        MockedBCTransfer.import(app, "MBC_venda_debito.zip", false)

        val simulacao = MockedBCImpl(app, "venda debito", IPlugPag.MockModes.MOCK)
        assertEquals("PAX D195 1.0", simulacao.getInfo("00", "")!!.info[0])
        simulacao.startCheckEvent("0011")
        // each poll of the same event gets the answer recorded for it; past the last, the last
        assertEquals(listOf(1 to "aguardando", 0 to "cartao inserido", 0 to "cartao inserido"),
            List(3) { simulacao.checkEvent("").let { it!!.result to it.info[0] } })
        assertEquals("A930", simulacao.getModel())

        assertThrows(PlugPagMockImportingFailedException::class.java) {
            MockedBCTransfer.import(app, "MBC_venda_debito.zip", false)
        }
    }
}
