package br.com.obnelia.pagseguro.lib.bluetooth.gatt

import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataBytesTest {

    @Test
    fun aCommandIsFramedBetweenSynAndEtbWithTheXmodemCrcOfTextAndEtb() {
        // CRC-16/XMODEM of "BAT" 0x17 is 0x09C4, of "LED007RG005" 0x17 is 0xD74D
        assertArrayEquals(bytes(0x16, 'B', 'A', 'T', 0x17, 0x09, 0xC4), DataBytes.packData("BAT"))
        val led = DataBytes.packData("LED007RG005")
        assertArrayEquals(bytes(0x17, 0xD7, 0x4D), led.copyOfRange(led.size - 3, led.size))
    }

    private fun bytes(vararg v: Any) = ByteArray(v.size) { (v[it] as? Char)?.code?.toByte() ?: (v[it] as Int).toByte() }
}
