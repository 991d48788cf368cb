/*
 * Gives AlertDialogs the smart POS physical keypad, tying the PhysicalKeyboardManager to window
 * attach and detach rather than to creation. Each key event is first offered to that manager with
 * the dialog's focused view, and the dialog's standard dispatch runs only when the manager is
 * absent or declines. The keypad callbacks log a marker under ALERT_DIALOG_TAG and return true for
 * subclasses to override.
 */
package br.com.obnelia.pagseguro.lib.commonui.base

import android.app.AlertDialog
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import br.com.obnelia.pagseguro.lib.commonui.keyboard.IKeyboardManager
import br.com.obnelia.pagseguro.lib.commonui.keyboard.OnKeyPressListener
import br.com.obnelia.pagseguro.lib.commonui.keyboard.PhysicalKeyboardManager
import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.lib.model.extension.isSmartpos

abstract class PagBankAlertDialog(context: Context) : AlertDialog(context), OnKeyPressListener {
    /**
     * Non-null only on a smart POS while the dialog's window is attached.
     */
    private var keyboardManager: IKeyboardManager? = null

    /**
     * Registered each time the window attaches, so a dialog shown again after a dismiss gets keys.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isSmartpos()) {
            keyboardManager = PhysicalKeyboardManager().apply { register(this@PagBankAlertDialog) }
        }
    }

    override fun onDetachedFromWindow() {
        // Mirrors the check in onAttachedToWindow, so only a manager that was registered is
        // unregistered.
        if (isSmartpos()) {
            keyboardManager?.unregister()
            keyboardManager = null
        }
        super.onDetachedFromWindow()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Keys the manager declines fall through to the dialog's default key handling.
        val currentFocus = currentFocus
        return dispatchAlertKeyEvent(event, currentFocus) || super.dispatchKeyEvent(event)
    }

    /**
     * Unlike the activity, no action filter is applied: key-down, key-up and other actions all
     * reach the manager.
     */
    private fun dispatchAlertKeyEvent(event: KeyEvent, currentViewWithFocus: View?): Boolean {
        if (isSmartpos()) {
            keyboardManager?.let {
                if (it.onKeyPressed(event, currentViewWithFocus)) {
                    return true
                }
            }
        }
        // Returned on other devices, when no manager exists, or when the manager did not consume
        // the key.
        return false
    }

    /**
     * This callback and the five below log a marker such as "</CONFIRM>" under
     * "PagBankAlertDialog" and return true.
     */
    override fun onConfirmPressed(): Boolean {
        SmartLog.tag(ALERT_DIALOG_TAG)
        SmartLog.log("</CONFIRM>")
        return true
    }

    override fun onUpPressed(): Boolean {
        SmartLog.tag(ALERT_DIALOG_TAG)
        SmartLog.log("</UP>")
        return true
    }

    override fun onDownPressed(): Boolean {
        SmartLog.tag(ALERT_DIALOG_TAG)
        SmartLog.log("</DOWN>")
        return true
    }

    override fun onCancelPressed(): Boolean {
        SmartLog.tag(ALERT_DIALOG_TAG)
        SmartLog.log("</CANCEL>")
        return true
    }

    override fun onClearPressed(): Boolean {
        SmartLog.tag(ALERT_DIALOG_TAG)
        SmartLog.log("</CLEAR>")
        return true
    }

    override fun onNumberPressed(number: Int): Boolean {
        SmartLog.tag(ALERT_DIALOG_TAG)
        SmartLog.log("</$number>")
        return true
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

    companion object {
        private const val ALERT_DIALOG_TAG = "PagBankAlertDialog"
    }
}
