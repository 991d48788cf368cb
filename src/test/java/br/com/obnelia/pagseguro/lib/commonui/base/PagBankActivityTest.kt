package br.com.obnelia.pagseguro.lib.commonui.base

import android.os.Bundle
import android.view.KeyEvent
import android.widget.FrameLayout
import br.com.obnelia.pagseguro.lib.model.DeviceInformation
import br.com.obnelia.pagseguro.plugpag.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.InputDeviceBuilder
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PagBankActivityTest {

    /** A screen of the SDK on the keypad: records the keys it is given. */
    class KeypadScreen : PagBankActivity() {
        val keys = mutableListOf<String>()
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.CommonUITheme)
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = CONTAINER })
        }
        override fun onNumberPressed(number: Int) = keys.add("$number")
        override fun onConfirmPressed() = keys.add("confirm")
        override fun onCancelPressed() = keys.add("cancel")
        override fun onClearPressed() = keys.add("clear")
    }

    class KeypadFragment : PagBankFragment() {
        val keys = mutableListOf<String>()
        override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, state: Bundle?) =
            FrameLayout(inflater.context)
        override fun onNumberPressed(number: Int) = keys.add("$number")
    }

    @After
    fun resetModel() {
        DeviceInformation.model = ""
    }

    private fun press(screen: KeypadScreen, keyCode: Int, repeat: Int = 0, device: Int = KEYPAD): Boolean {
        val event = KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, repeat, 0, device, 0)
        shadowOf(event).setDevice(InputDeviceBuilder.newBuilder().setId(device).build())
        return screen.dispatchKeyEvent(event)
    }

    @Test
    fun keypadKeysAreMappedOnAKeypadModel() {
        DeviceInformation.model = "N950K"
        val screen = Robolectric.buildActivity(KeypadScreen::class.java).setup().get()

        assertTrue(press(screen, KeyEvent.KEYCODE_7))
        press(screen, KeyEvent.KEYCODE_0)
        press(screen, KeyEvent.KEYCODE_ENTER)
        press(screen, KeyEvent.KEYCODE_DEL)
        press(screen, KeyEvent.KEYCODE_DEL, repeat = 1)
        press(screen, KeyEvent.KEYCODE_BACK)
        // a held cancel acts once; the soft keyboard (a virtual device) is not the keypad
        assertTrue(press(screen, KeyEvent.KEYCODE_BACK, repeat = 1))
        press(screen, KeyEvent.KEYCODE_3, device = VIRTUAL_KEYBOARD)
        assertEquals(listOf("7", "0", "confirm", "clear", "clear", "cancel"), screen.keys)
    }

    @Test
    fun aVisibleKeypadFragmentTakesTheKeys() {
        DeviceInformation.model = "N950K"
        val screen = Robolectric.buildActivity(KeypadScreen::class.java).setup().get()
        val fragment = KeypadFragment()
        screen.supportFragmentManager.beginTransaction().add(CONTAINER, fragment).commitNow()

        press(screen, KeyEvent.KEYCODE_4)
        assertEquals(listOf("4"), fragment.keys)
        assertTrue(screen.keys.isEmpty())
    }

    @Test
    fun onAPhoneTheKeysAreLeftToAndroid() {
        val screen = Robolectric.buildActivity(KeypadScreen::class.java).setup().get()
        assertFalse(press(screen, KeyEvent.KEYCODE_7))
        assertTrue(screen.keys.isEmpty())
    }

    private companion object {
        const val KEYPAD = 1
        const val VIRTUAL_KEYBOARD = -1
        const val CONTAINER = 0x7f0f0001
    }
}
