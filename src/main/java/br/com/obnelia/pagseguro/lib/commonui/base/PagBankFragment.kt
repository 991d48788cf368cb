/*
 * Gives DialogFragments their own smart POS keypad manager, created in onCreate and unregistered
 * in onDestroy. The fragment gets keys only when a host passes them to its public
 * dispatchKeyEvent, as PagBankActivity does for its last visible fragment. The keypad callbacks
 * log a marker under FRAGMENT_TAG and return true.
 */
package br.com.obnelia.pagseguro.lib.commonui.base

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import br.com.obnelia.pagseguro.lib.commonui.extension.hideVirtualKeyboard
import br.com.obnelia.pagseguro.lib.commonui.extension.showVirtualKeyboard
import br.com.obnelia.pagseguro.lib.commonui.keyboard.IKeyboardManager
import br.com.obnelia.pagseguro.lib.commonui.keyboard.OnKeyPressListener
import br.com.obnelia.pagseguro.lib.commonui.keyboard.PhysicalKeyboardManager
import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.lib.model.extension.isSmartpos

private const val FRAGMENT_TAG = "PagBankFragment"

abstract class PagBankFragment : DialogFragment(), OnKeyPressListener {

    /**
     * Null on other devices and after onDestroy, in which case dispatchKeyEvent reports every key
     * as unhandled.
     */
    private var keyboardManager: IKeyboardManager? = null

    /**
     * This callback and the five below log a marker and return true for subclasses to override.
     */
    override fun onConfirmPressed(): Boolean {
        SmartLog.tag(FRAGMENT_TAG)
        SmartLog.log("</CONFIRM>")
        return true
    }

    override fun onUpPressed(): Boolean {
        SmartLog.tag(FRAGMENT_TAG)
        SmartLog.log("</UP>")
        return true
    }

    override fun onDownPressed(): Boolean {
        SmartLog.tag(FRAGMENT_TAG)
        SmartLog.log("</DOWN>")
        return true
    }

    override fun onCancelPressed(): Boolean {
        SmartLog.tag(FRAGMENT_TAG)
        SmartLog.log("</CANCEL>")
        return true
    }

    override fun onClearPressed(): Boolean {
        SmartLog.tag(FRAGMENT_TAG)
        SmartLog.log("</CLEAR>")
        return true
    }

    override fun onNumberPressed(number: Int): Boolean {
        SmartLog.tag(FRAGMENT_TAG)
        SmartLog.log("</$number>")
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isSmartpos()) {
            keyboardManager = PhysicalKeyboardManager().apply { register(this@PagBankFragment) }
        }
    }

    override fun onDestroy() {
        if (isSmartpos()) {
            keyboardManager?.unregister()
            keyboardManager = null
        }
        super.onDestroy()
    }

    /**
     * This is not a framework override; it takes the host's focused view and does no action
     * filtering of its own. PagBankActivity passes it only key-down events, and a false result
     * sends the key to the activity's super dispatch.
     */
    fun dispatchKeyEvent(event: KeyEvent, currentViewWithFocus: View?): Boolean {
        if (isSmartpos()) {
            keyboardManager?.let {
                if (it.onKeyPressed(event, currentViewWithFocus)) {
                    return true
                }
            }
        }
        return false
    }

    protected open fun showKeyboard() {
        // A null context, such as when the fragment is detached, makes this a no-op.
        context?.showVirtualKeyboard()
    }

    protected open fun hideKeyboard() {
        // Uses the host activity's focused view; with no activity, null is passed as the focus.
        context?.hideVirtualKeyboard(activity?.currentFocus)
    }

    /**
     * Answers false for every key code, while the EditText variant answers true.
     */
    override fun onDefaultKeyEventBehavior(keyCode: Int, focusView: View?): Boolean {
        return false
    }

    override fun onDefaultKeyEventBehaviorForEditText(editTextView: EditText): Boolean {
        return true
    }
}
