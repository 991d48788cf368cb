/*
 * Drives PlugPag's NFC calls against the service's card in two ways. The first is the block-range
 * write and read. The second is the direct mode, which starts with startNFCCardDirectly and
 * authenticates before block or value operations. Most direct calls return a plain status compared
 * with NFC_RET_OK or NFC_RET_ERROR, while reads return a result whose data holds the block bytes.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagNFCAuth
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagNFCAuthDirectly
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagSimpleNFCData
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Mifare card on the terminal's NFC reader. */
@RunWith(RobolectricTestRunner::class)
class PlugPagNFCTest {

    private val key = ByteArray(6) { 0xFF.toByte() }
    private val ok = PlugPag.NFC_RET_OK
    private val error = PlugPag.NFC_RET_ERROR

    @Test
    fun blocksWrittenAreReadBack() {
        val p = WithService().plugPag
        // Bytes 0 to 31 fill blocks 4 and 5 at 16 bytes per block, and reading the same range
        // returns all 32.
        val data = ByteArray(32) { it.toByte() }

        assertEquals(ok, p.writeToNFCCard(PlugPagNearFieldCardData(4, 5, data)).result)
        assertArrayEquals(data, p.readFromNFCCard(PlugPagNearFieldCardData(4, 5)).data)
    }

    @Test
    fun directAccessWritesAndReadsAnAuthenticatedBlock() {
        val p = WithService().plugPag
        assertEquals(ok, p.startNFCCardDirectly())
        // After the start, direct detection finds the same card that getNFCInfos describes,
        // compared by serial number.
        assertEquals(p.getNFCInfos(1).serialNumber, p.detectNfcCardDirectly(1, 1000).serialNumber)

        // Authentication comes before the write and read of block 9. Stopping afterwards leaves
        // the removal check returning the error status.
        assertEquals(ok, p.authNFCCardDirectly(PlugPagNFCAuth(1, 8, key), 1000))
        val value = ByteArray(16) { 7 }
        assertEquals(ok, p.writeToNFCCardDirectly(PlugPagSimpleNFCData(1, 9, value)))
        assertArrayEquals(value, p.readNFCCardDirectly(PlugPagSimpleNFCData(1, 9)).data)
        assertEquals(ok, p.stopNFCCardDirectly())
        assertEquals(error, p.detectNfcRemoveDirectly(PlugPagNFCDetectRemoveCard(500)))
    }

    @Test
    fun valueBlocksAddSubtractAndCopy() {
        val p = WithService().plugPag
        p.startNFCCardDirectly()
        p.justAuthNfcDirectly(PlugPagNFCAuthDirectly(4, key))

        // Worked value: adding 100 and then taking 30 leaves 70 in block 4.
        // restoreAndTransferNfcValue copies that to block 5, whose first byte then reads as 70.
        assertEquals(ok, p.incrementNfcValue(4, byteArrayOf(100, 0, 0, 0)))
        assertEquals(ok, p.decrementNfcValue(4, byteArrayOf(30, 0, 0, 0)))
        p.restoreAndTransferNfcValue(4, 5)
        assertEquals(70, p.readNFCCardDirectly(PlugPagSimpleNFCData(1, 5)).data!![0].toInt())
    }

    @Test
    fun apduGetsTheCardsStatusWord() {
        val p = WithService().plugPag
        p.startNFCCardDirectly()

        // Seven command bytes, with length 7, sent while the reader is started. The answer is the
        // two-byte status 0x90 0x00.
        assertArrayEquals(byteArrayOf(0x90.toByte(), 0), p.apduCommand(byteArrayOf(0, 0xA4.toByte(), 4, 0, 2, 0x3F, 0), 7).cmd)
    }

    @Test
    fun abortTurnsTheReaderOff() {
        val p = WithService().plugPag
        p.startNFCCardDirectly()
        // abortNFC answers with a result object, and after it a direct detection returns the error
        // status.
        assertEquals(ok, p.abortNFC().result)
        assertEquals(error, p.detectNfcCardDirectly(1, 1000).result)
    }
}
