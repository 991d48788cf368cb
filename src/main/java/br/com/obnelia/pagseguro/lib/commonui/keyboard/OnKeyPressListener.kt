/*
 * One handler per action key plus one for digits, and two fallbacks for other keys: one takes any
 * key code with the focused view, the other an EditText.
 */
package br.com.obnelia.pagseguro.lib.commonui.keyboard

import android.view.View
import android.widget.EditText

/**
 * Receives the keys of a Smart POS keypad; each handler returns true when it consumed the key.
 */
interface OnKeyPressListener {
    fun onConfirmPressed(): Boolean
    fun onUpPressed(): Boolean
    fun onDownPressed(): Boolean
    fun onCancelPressed(): Boolean
    fun onClearPressed(): Boolean
    fun onNumberPressed(number: Int): Boolean
    fun onDefaultKeyEventBehavior(keyCode: Int, focusView: View?): Boolean
    fun onDefaultKeyEventBehaviorForEditText(editTextView: EditText): Boolean
}
