/*
 * Gives activities the physical keypad of a smart POS device. On such devices a
 * PhysicalKeyboardManager is created in onCreate with this activity as its listener, and it is
 * unregistered and dropped in onDestroy. dispatchKeyEvent offers each key-down to the last visible
 * fragment, unwrapping NavHostFragment layers down to a PagBankFragment. When no fragment is
 * visible, the activity's own manager gets the key instead. Anything left unhandled goes to the
 * standard AppCompat dispatch. The keypad callbacks only log a marker and return true, and the
 * other key overrides just call super.
 */
package br.com.obnelia.pagseguro.lib.commonui.base

import android.os.Bundle
import android.view.KeyEvent
import android.view.KeyboardShortcutGroup
import android.view.Menu
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import br.com.obnelia.pagseguro.lib.commonui.extension.hideVirtualKeyboard
import br.com.obnelia.pagseguro.lib.commonui.extension.showVirtualKeyboard
import br.com.obnelia.pagseguro.lib.commonui.keyboard.IKeyboardManager
import br.com.obnelia.pagseguro.lib.commonui.keyboard.OnKeyPressListener
import br.com.obnelia.pagseguro.lib.commonui.keyboard.PhysicalKeyboardManager
import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.lib.model.extension.isSmartpos

private const val PAG_ACTIVITY_TAG = "PagBankActivity"

abstract class PagBankActivity : AppCompatActivity(), OnKeyPressListener {
    /**
     * Non-null only on a smart POS between onCreate and onDestroy; every use goes through a safe
     * call, so a null manager just means keys are not handled here.
     */
    private var keyboardManager: IKeyboardManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same isSmartpos() check guards unregistration in onDestroy, keeping register and
        // unregister paired.
        if (isSmartpos()) {
            keyboardManager = PhysicalKeyboardManager().apply { register(this@PagBankActivity) }
        }
    }

    override fun onDestroy() {
        if (isSmartpos()) {
            keyboardManager?.unregister()
            // The reference is cleared so a destroyed activity keeps no manager.
            keyboardManager = null
        }
        super.onDestroy()
    }

    /**
     * This callback and the five below log a marker under PAG_ACTIVITY_TAG and return true;
     * subclasses override them to act on the key.
     */
    override fun onConfirmPressed(): Boolean {
        SmartLog.tag(PAG_ACTIVITY_TAG)
        SmartLog.log("</CONFIRM>")
        return true
    }

    override fun onUpPressed(): Boolean {
        SmartLog.tag(PAG_ACTIVITY_TAG)
        SmartLog.log("</UP>")
        return true
    }

    override fun onDownPressed(): Boolean {
        SmartLog.tag(PAG_ACTIVITY_TAG)
        SmartLog.log("</DOWN>")
        return true
    }

    override fun onCancelPressed(): Boolean {
        SmartLog.tag(PAG_ACTIVITY_TAG)
        SmartLog.log("</CANCEL>")
        return true
    }

    override fun onClearPressed(): Boolean {
        SmartLog.tag(PAG_ACTIVITY_TAG)
        SmartLog.log("</CLEAR>")
        return true
    }

    override fun onNumberPressed(number: Int): Boolean {
        SmartLog.tag(PAG_ACTIVITY_TAG)
        // The key's digit is inlined into the marker, so number 7 logs "</7>".
        SmartLog.log("</$number>")
        return true
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key-down events on a smart POS are intercepted; key-up and every event on other
        // devices go straight to super.
        if (isSmartpos() && event.action == KeyEvent.ACTION_DOWN) {
            // Read once, before any delegation, so the fragment or the manager receives the view
            // that had focus when the key arrived.
            val currentFocus = currentFocus
            // The last visible entry in the fragment list is taken: with visible fragments [A, B],
            // B gets the key.
            val fragment = supportFragmentManager.fragments.findLast { it.isVisible }
            // When a visible fragment exists, the activity's own manager is never consulted; a key
            // the fragment declines goes to super instead.
            if (fragment != null) {
                SmartLog.tag(PAG_ACTIVITY_TAG)
                SmartLog.log("Attached fragment found")
                return if (delegateToFragment(fragment, event, currentFocus)) {
                    true
                } else {
                    super.dispatchKeyEvent(event)
                }
            } else {
                SmartLog.tag(PAG_ACTIVITY_TAG)
                SmartLog.log("The activity supports handle keyboard")
                // Comparing with true makes a null manager count as not handled.
                if (keyboardManager?.onKeyPressed(event, currentFocus) == true) {
                    SmartLog.tag(PAG_ACTIVITY_TAG)
                    SmartLog.log("Keyboard event handled")
                    return true
                } else {
                    SmartLog.tag(PAG_ACTIVITY_TAG)
                    SmartLog.log("Keyboard event not handled")
                }
            }
        }
        // Reached on non-smart POS devices, for non-down actions, and for keys the activity's
        // manager declined.
        return super.dispatchKeyEvent(event)
    }

    /**
     * Recurses through nested NavHostFragments, taking the last visible child at each level. It
     * returns true only when a PagBankFragment's dispatchKeyEvent consumes the key; any other
     * fragment type yields false.
     */
    private fun delegateToFragment(
        fragment: Fragment?,
        event: KeyEvent,
        currentViewWithFocus: View?,
    ): Boolean {
        when (fragment) {
            is NavHostFragment -> {
                SmartLog.tag(PAG_ACTIVITY_TAG)
                SmartLog.log("The attached fragment is a NavHostFragment")
                // Null when no child is visible; the recursive call then falls to the else branch
                // and returns false.
                val innerFragment = fragment.childFragmentManager.fragments.findLast {
                    it.isVisible
                }
                return delegateToFragment(innerFragment, event, currentViewWithFocus)
            }
            is PagBankFragment -> {
                SmartLog.tag(PAG_ACTIVITY_TAG)
                SmartLog.log("The attached fragment supports handle keyboard")
                return if (fragment.dispatchKeyEvent(event, currentViewWithFocus)) {
                    SmartLog.tag(PAG_ACTIVITY_TAG)
                    SmartLog.log("Keyboard event handled")
                    true
                } else {
                    SmartLog.tag(PAG_ACTIVITY_TAG)
                    SmartLog.log("Keyboard event not handled")
                    false
                }
            }
            else -> {
                SmartLog.tag(PAG_ACTIVITY_TAG)
                SmartLog.log("The attached fragment not supports handle keyboard")
                return false
            }
        }
    }

    /**
     * This and the following key overrides only call super, so standard key handling stays
     * unchanged.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyLongPress(keyCode, event)
    }

    override fun onKeyMultiple(keyCode: Int, repeatCount: Int, event: KeyEvent?): Boolean {
        return super.onKeyMultiple(keyCode, repeatCount, event)
    }

    override fun onKeyShortcut(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyShortcut(keyCode, event)
    }

    override fun onProvideKeyboardShortcuts(
        data: MutableList<KeyboardShortcutGroup>?,
        menu: Menu?,
        deviceId: Int,
    ) {
        super.onProvideKeyboardShortcuts(data, menu, deviceId)
    }

    protected open fun showKeyboard() {
        this.showVirtualKeyboard()
    }

    protected open fun hideKeyboard() {
        // Passes the currently focused view, which may be null.
        this.hideVirtualKeyboard(currentFocus)
    }

    /**
     * Answers false for any key code and focus view, while the EditText variant below always
     * answers true.
     */
    override fun onDefaultKeyEventBehavior(keyCode: Int, focusView: View?): Boolean {
        return false
    }

    override fun onDefaultKeyEventBehaviorForEditText(editTextView: EditText): Boolean {
        return true
    }
}
