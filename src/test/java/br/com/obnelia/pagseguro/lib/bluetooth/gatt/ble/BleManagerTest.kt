/*
 * Checks, on Robolectric's shadow Bluetooth stack, that a BLE scan started through the BleManager
 * singleton registers one scanner callback, then unregisters it and runs the finish callback once
 * SCAN_PERIOD passes on the main looper clock.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BleManagerTest {

    /** A manager kept from another test holds that test's adapter and parameters, so this one gets its own. */
    @Before @After
    fun newManager() {
        // Sets the static INSTANCE field to null by reflection, both before and after each test.
        BleManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun aScanStopsAndSaysSoWhenItsPeriodEnds() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val manager = BleManager.getInstance()
        manager.init(RuntimeEnvironment.getApplication(), BleParameters.newBuilder().build())
        var finished = false
        manager.scan({}, { finished = true })
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        assertEquals(1, scanner.scanCallbacks.size)

        // Moves the main looper's clock forward by exactly SCAN_PERIOD and runs the tasks due in
        // that time, so the stop happens with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BleManager.SCAN_PERIOD))
        assertTrue(scanner.scanCallbacks.isEmpty())
        assertTrue(finished)
    }
}
