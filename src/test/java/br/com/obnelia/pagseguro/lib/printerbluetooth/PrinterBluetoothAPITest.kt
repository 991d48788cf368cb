package br.com.obnelia.pagseguro.lib.printerbluetooth

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.bluetooth.BluetoothAdapter
import br.com.obnelia.pagseguro.libswitch.comm.BComp
import br.com.valratix.substitutos.PinpadSubstituto
import br.com.valratix.substitutos.SombraAparelhoBt
import java.io.File
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SombraAparelhoBt::class])
class PrinterBluetoothAPITest {

    private val app = RuntimeEnvironment.getApplication()
    private val pinpad = PinpadSubstituto("PAX-D195", "00:11:22:33:44:20")
    // the image does not compress, so its gzip goes in two 2048-byte parts
    private val image = File(app.filesDir, "recibo.png").apply { writeBytes(Random(7).nextBytes(3000)) }

    // as PlugPagOld hands the printer its link
    private val bluetooth = object : IBluetooth {
        override fun openConnection() = BComp.OpenComm()
        override fun closeConnection() = BComp.CloseComm()
        override fun writeBuffer(data: ByteArray, length: Int) = BComp.SendBlock(data, length)
        override fun readBuffer(buffer: ByteArray, length: IntArray, timeout: Int) = BComp.GetBuffer(buffer, length, timeout)
    }

    @Before
    fun parear() {
        shadowOf(app).grantPermissions(BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(pinpad.aparelho()))
        BComp.initCommunication(app)
        BComp.setCommunication("PAX-D195")
    }

    @Test
    fun anImageFileIsPrintedOnThePinpadAndItsStatusSaysDone() {
        val result = print(image.path)

        assertEquals(0, result.result)
        assertEquals(1, pinpad.impressora().impressos().size)
        assertArrayEquals(image.readBytes(), pinpad.impressora().impressos()[0])
    }

    @Test
    fun aPrinterOutOfPaperAndAMissingFileGiveTheirPrinterErrors() {
        pinpad.impressora().papel(false)
        assertEquals("I002", print(image.path).errorCode)
        assertEquals("I011", print(File(app.filesDir, "none.png").path).errorCode)
        assertEquals(0, pinpad.impressora().impressos().size)
    }

    private fun print(path: String) = PrinterBluetoothAPI("4.15.1.2", "ValraTix POS", "1.0", path, bluetooth).print()
}
