/*
 * Maps each action to its Android key code, with a flag for whether held-down repeats count. CLEAR
 * uses KEYCODE_DEL and CANCEL uses KEYCODE_BACK, so the back key cancels.
 */
package br.com.obnelia.pagseguro.lib.commonui.keyboard

import android.view.KeyEvent

/**
 * The keypad's action keys. Clear and the arrows repeat while held; cancel and confirm act once per
 * press.
 */
enum class KeyBoardActionKey(val keyCode: Int, val supportsMultiplesPress: Boolean) {
    CLEAR(KeyEvent.KEYCODE_DEL, true),
    CANCEL(KeyEvent.KEYCODE_BACK, false),
    CONFIRM(KeyEvent.KEYCODE_ENTER, false),
    UP(KeyEvent.KEYCODE_DPAD_UP, true),
    DOWN(KeyEvent.KEYCODE_DPAD_DOWN, true)
}
