/*
 * Checks the device-model helpers against DeviceInformation.model, global state that each test
 * sets and the @After hook empties. It covers the fallback for an empty model, the facts listed
 * for a known model, and the two system inputs read for A930: a camera property that picks A930C
 * and the date in Build.DISPLAY that sets getSupportChangeConnection.
 */
package br.com.obnelia.pagseguro.lib.model.extension

import android.os.Build
import br.com.obnelia.pagseguro.lib.model.DeviceInformation
import br.com.obnelia.pagseguro.lib.model.SmartModel
import br.com.obnelia.pagseguro.lib.model.getSmartModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SmartModelExtensionTest {

    @After
    fun resetModel() {
        DeviceInformation.model = ""
    }

    @Test
    fun anUnknownModelIsASmartphoneReportingItsOwnName() {
        DeviceInformation.model = ""
        // Set empty, the getter returns Build.MODEL, and such an unlisted model counts as a
        // smartphone.
        assertEquals(Build.MODEL, DeviceInformation.model)
        assertTrue(isSmartphone())
        assertTrue(isBCPinPads())
        assertFalse(hasPhysicalKeyboard())
        assertEquals(Build.MODEL, getPagSeguroModel())
    }

    @Test
    fun aKnownModelGivesItsTableFacts() {
        DeviceInformation.model = "N950K"
        assertTrue(isSmartpos())
        assertTrue(isBCNewland())
        assertFalse(isBCPax())
        assertTrue(hasPhysicalKeyboard())
        assertTrue(isSmallLayout())
        assertEquals("N950K", getPagSeguroModel())
        assertEquals("0", getSupportChangeConnection())
    }

    @Test
    fun theCameraTellsTheA930sApartAndFirmwareDateGatesChangeConnection() {
        DeviceInformation.model = "A930"
        assertEquals(SmartModel.A930, getSmartModel("A930"))
        // With this property at 02, the same model string maps to A930C.
        ShadowSystemProperties.override("ro.fac.cfg.CAMERA_NUMBER", "02")
        assertEquals(SmartModel.A930C, getSmartModel("A930"))

        // The date at the end of Build.DISPLAY decides: 20191001 gives 0 and 20200115 gives 1.
        ReflectionHelpers.setStaticField(Build::class.java, "DISPLAY", "A930_V1_20191001")
        assertEquals("0", getSupportChangeConnection())
        ReflectionHelpers.setStaticField(Build::class.java, "DISPLAY", "A930_V1_20200115")
        assertEquals("1", getSupportChangeConnection())
    }
}
