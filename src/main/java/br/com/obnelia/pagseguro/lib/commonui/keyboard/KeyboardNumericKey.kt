/*
 * Maps the ten Android digit key codes to constants declared in digit order, so each ordinal also
 * equals its digit. Example: SEVEN holds KEYCODE_7, and getIntegerValue gives KEYCODE_7 minus
 * KEYCODE_0, which is 7.
 */
package br.com.obnelia.pagseguro.lib.commonui.keyboard

import android.view.KeyEvent

/**
 * The keypad's digit keys.
 */
enum class KeyboardNumericKey(val keyCode: Int) {
    ZERO(KeyEvent.KEYCODE_0),
    ONE(KeyEvent.KEYCODE_1),
    TWO(KeyEvent.KEYCODE_2),
    THREE(KeyEvent.KEYCODE_3),
    FOUR(KeyEvent.KEYCODE_4),
    FIVE(KeyEvent.KEYCODE_5),
    SIX(KeyEvent.KEYCODE_6),
    SEVEN(KeyEvent.KEYCODE_7),
    EIGHT(KeyEvent.KEYCODE_8),
    NINE(KeyEvent.KEYCODE_9);

    /** The digit the key stands for; the key codes 0 to 9 are consecutive. */
    fun getIntegerValue(): Int = keyCode - KeyEvent.KEYCODE_0
}
