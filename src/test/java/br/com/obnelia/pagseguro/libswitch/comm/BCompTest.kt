/*
 * Exercises BComp, which opens a link to a bonded pinpad chosen by name or address, sends framed
 * commands and reads the answers. Before each test the Bluetooth permissions are granted, the
 * adapter is enabled, two PinpadSubstituto devices are bonded, and initCommunication runs last.
 * Tests then call setCommunication, OpenComm, SendBlock and CloseComm in that order. Each answer
 * is read as the ACK byte from getByte, then the framed reply from getReceivedBuffer.
 */
package br.com.obnelia.pagseguro.libswitch.comm

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.bluetooth.BluetoothAdapter
import br.com.obnelia.pagseguro.lib.bluetooth.CommunicationConstants
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.DataBytes
import br.com.valratix.substitutos.PinpadSubstituto
import br.com.valratix.substitutos.SombraAparelhoBt
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SombraAparelhoBt::class])
class BCompTest {

    private val app = RuntimeEnvironment.getApplication()
    private val pinpad = PinpadSubstituto("PAX-D195", "00:11:22:33:44:10")
    private val pinpadBle = PinpadSubstituto("PagBank P2", "00:11:22:33:44:11")

    @Before
    fun parear() {
        shadowOf(app).grantPermissions(BLUETOOTH_CONNECT, BLUETOOTH_SCAN)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        pareados(pinpad, pinpadBle)
        BComp.initCommunication(app)
    }

    @Test
    fun opensThePairedPinpadByNameOverTheSocketAndGetsTheAnswerToAFramedCommand() {
        pinpad.bateria(42)
        BComp.setCommunication("PAX-D195")
        // OpenComm and CloseComm report success as 1, while SendBlock returns the number of bytes
        // sent.
        assertEquals(1, BComp.OpenComm())
        assertTrue(BComp.communication.isConnected)

        val frame = DataBytes.packData("BAT")
        assertEquals(frame.size, BComp.SendBlock(frame, frame.size))
        assertEquals(ACK, BComp.communication.getByte(1000))
        // After bateria(42) the BAT reply ends in 042 and is packed like the command.
        assertArrayEquals(DataBytes.packData("BAT000003042"), runBlocking { BComp.communication.getReceivedBuffer(1000) })

        assertEquals(1, BComp.CloseComm())
        assertFalse(BComp.communication.isConnected)
    }

    @Test
    fun opensABlePinpadByItsNameAndItsLedLightsWithTheColourSent() {
        // Opened as a BLE device, by name only, like the socket pinpad.
        BComp.setCommunication("PagBank P2")
        assertEquals(1, BComp.OpenComm())

        val led = DataBytes.packData(BCCommandApi.turnOnLed(LedColor.GREEN, 5))
        assertEquals(led.size, BComp.SendBlock(led, led.size))
        assertEquals(ACK, BComp.communication.getByte(1000))
        assertArrayEquals(DataBytes.packData("LED000"), runBlocking { BComp.communication.getReceivedBuffer(1000) })
        // GREEN as sent shows as G on the device.
        assertEquals("G", pinpadBle.led())
        assertEquals(1, BComp.communication.clearSerial())
    }

    @Test
    fun beepAndBatteryCommandsReachThePinpad() {
        // This time the pinpad is chosen by its address instead of its name.
        BComp.setCommunication("00:11:22:33:44:10")
        assertEquals(1, BComp.OpenComm())

        assertTrue(BCCommandApi.playBeep(500, 2000) > 0)
        assertTrue(BCCommandApi.getBatteryLevel() > 0)

        assertEquals(listOf("500 2000"), pinpad.bipes())
        // The two calls send their own frames, and the device records them in call order.
        assertEquals(listOf("BEP009050002000", "BAT"), pinpad.comandos())
        BComp.CloseComm()
    }

    @Test
    fun aPinpadNoLongerPairedFallsBackToThePairedOneAndADevicePathFindsNone() {
        // Only pinpad stays bonded, so the unknown name PAX-OLD still opens it, and sessaoAberta()
        // is true after the OPN frame.
        pareados(pinpad)
        BComp.setCommunication("PAX-OLD")
        assertEquals(1, BComp.OpenComm())
        val frame = DataBytes.packData("OPN")
        BComp.SendBlock(frame, frame.size)
        BComp.CloseComm()
        assertTrue(pinpad.sessaoAberta())

        BComp.setCommunication("/dev/ttyS4")
        // A device path is refused with getErrBase() - 3.
        assertEquals(CommunicationConstants.getErrBase() - 3, BComp.OpenComm())
    }

    private fun pareados(vararg pinpads: PinpadSubstituto) =
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(pinpads.map { it.aparelho() }.toSet())

    private companion object {
        const val ACK: Byte = 0x06
    }
}
