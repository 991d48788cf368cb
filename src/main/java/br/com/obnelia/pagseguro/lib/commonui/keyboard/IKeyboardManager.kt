/*
 * register takes a single listener; onKeyPressed's arguments are nullable, so it can be called
 * without an event or a focused view.
 */
package br.com.obnelia.pagseguro.lib.commonui.keyboard

import android.view.KeyEvent
import android.view.View

interface IKeyboardManager {
    fun onKeyPressed(keyEvent: KeyEvent?, currentViewWithFocus: View?): Boolean
    fun register(onKeyPressListener: OnKeyPressListener)
    fun unregister()
}
