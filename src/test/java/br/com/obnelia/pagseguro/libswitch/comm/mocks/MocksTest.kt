/*
 * Covers the recorded-session mocks. MockedBCImpl records in DEFAULT mode and replays in MOCK
 * mode; MockedBCTransfer moves a scenario through a zip; MockHostData keys host answers by the
 * sale; and PagsTLV finds tags in a nested switch buffer. The scenario is removed between export
 * and import so the import can add it back; importing the same zip again while the scenario exists
 * throws.
 */
package br.com.obnelia.pagseguro.libswitch.comm.mocks

import br.com.obnelia.pagseguro.libswitch.comm.mocks.tlv.PagsTLV
import br.com.obnelia.pagseguro.plugpag.IPlugPag
import br.com.obnelia.pagseguro.plugpag.exception.mock.PlugPagMockImportingFailedException
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MocksTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aRecordedScenarioIsReplayedPollByPollAndTravelsAsAZip() {
        val gravacao = MockedBCImpl(app, "venda debito", IPlugPag.MockModes.DEFAULT)
        gravacao.getInfoRec(0, "00", "PAX D195 1.0")
        // Recorded as 00:11, while the replay starts the event with 0011.
        gravacao.startCheckEventRec(0, "00:11")
        // Polls are recorded in order; the first replayed poll gets 1 and aguardando, the next
        // gets 0.
        gravacao.checkEventRec(1, "aguardando")
        gravacao.checkEventRec(0, "cartao inserido")

        MockedBCTransfer.export(app, "venda debito")
        MockedBCData.getInstance(app).remove("venda debito")
        // The file name the test expects export to have written for venda debito.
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

    @Test
    fun aHostAnswerIsReplayedForTheSameSaleWhateverItsOtherTags() {
        val host = MockHostData.getInstance(app)
        val answer = message(0x1121, 0x0005 to "APROVADA")
        host.addCommunication("venda", sale("1000", "101500"), 0, PagsTLV(answer), 0)

        // the key is the sale's amount, not its time
        val replay = host.getCommunication("venda", sale("1000", "101732"))!!
        // The stored communication keeps the answer as hex after a '>', so what follows the first
        // '>' decodes back to the answer bytes.
        assertArrayEquals(answer, replay.substringAfter('>').decodeHex())
        assertEquals(0, host.getResult("venda", sale("1000", "101732")))
        // A different amount finds no recorded answer.
        assertNull(host.getCommunication("venda", sale("2500", "101500")))
    }

    @Test
    fun theTagsOfANestedSwitchBufferAreFoundToItsLastOne() {
        // 2-byte head, then 1-byte ids and lengths; a tag that starts with a zero byte has two more
        val switch = byteArrayOf(0x01, 0x00, 0xC1.toByte(), 0x01, 0x41, 0x00, 0x00, 0x00, 0x01, 0x7F, 0xC4.toByte(), 0x02, 0x12, 0x34)
        val tlv = PagsTLV(
            Buffer().write(ByteArray(5)).writeShort(0x1120).write(ByteArray(6))
                .writeShort(0x0025).writeShort(switch.size).write(switch).readByteArray()
        )
        assertEquals("A", tlv.getTag("C1")!!.valueStr)
        assertEquals("1234", tlv.getTag("C4")!!.valueHex)
    }

    /**
     * Amount goes under 0x00A1 and time under 0x0012, the two tags the key test varies.
     */
    private fun sale(amount: String, time: String) = PagsTLV(message(0x1120, 0x00A1 to amount, 0x0012 to time))

    /** A mobile message: 13-byte head with the type at offset 5, then 2-byte ids and lengths. */
    private fun message(type: Int, vararg tags: Pair<Int, String>): ByteArray {
        // Values must be ASCII, because the length written is the character count. Example: 0x1121
        // with 0x0005 to APROVADA gives 13 head bytes, then 00 05 00 08 and 8 bytes, 25 in all.
        val b = Buffer().write(ByteArray(5)).writeShort(type).write(ByteArray(6))
        tags.forEach { (tag, value) -> b.writeShort(tag).writeShort(value.length).writeUtf8(value) }
        return b.readByteArray()
    }
}
