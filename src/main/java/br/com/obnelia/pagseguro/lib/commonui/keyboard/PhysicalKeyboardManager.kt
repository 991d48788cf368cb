/*
 * Turns key events from physical, non-virtual devices into calls on a single registered listener.
 * onKeyPressed first rejects null events, events with no device and events from virtual devices.
 * It then returns false when no listener is registered, lets the listener claim the key for
 * default handling, and only then looks up the key code in a static map built from the numeric and
 * action key enums. Numeric keys pass their integer value to the listener, and action keys call
 * the matching listener method. The returned Boolean reports whether the event was consumed; false
 * leaves it to the caller or system.
 */
package br.com.obnelia.pagseguro.lib.commonui.keyboard

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import br.com.obnelia.pagseguro.lib.log.SmartLog

/**
 * Physical keyboard manager.
 */
class PhysicalKeyboardManager : IKeyboardManager {
    /**
     * Listener to keyboard events.
     */
    private var onKeyPressListener: OnKeyPressListener? = null

    override fun onKeyPressed(keyEvent: KeyEvent?, currentViewWithFocus: View?): Boolean {
        // Copied into a local val so Kotlin can smart-cast it to non-null after the check; the
        // mutable property cannot be smart-cast.
        val listener = onKeyPressListener
        if (!isKeyEventValid(keyEvent)) return false
        if (listener == null) {
            SmartLog.tag("Keyboard")
            SmartLog.log("The listener is not valid. Nothing to handle.")
            return false
        }
        return when {
            // A listener request for default behavior yields false, meaning not consumed, so the
            // key is processed normally.
            shouldUseDefaultBehavior(
                keyEvent,
                listener,
                currentViewWithFocus
            ) -> false
            else -> handleMappedKey(keyEvent, listener)
        }
    }

    /**
     * Replaces any previously registered listener; only one is kept at a time.
     */
    override fun register(
        onKeyPressListener: OnKeyPressListener
    ) {
        this.onKeyPressListener = onKeyPressListener
    }

    override fun unregister() {
        onKeyPressListener = null
    }

    /**
     * Only events that come from a real, non-virtual input device pass. For example, an event
     * whose device id maps to no device has a null device and is rejected.
     */
    private fun isKeyEventValid(event: KeyEvent?): Boolean {
        when {
            event == null -> {
                SmartLog.tag("Keyboard")
                SmartLog.log("The event is not valid. Nothing to handle.")
                return false
            }
            event.device == null -> {
                SmartLog.tag("Keyboard")
                SmartLog.log("The device is not valid. Nothing to handle.")
                return false
            }
            event.device.isVirtual -> {
                SmartLog.tag("Keyboard")
                SmartLog.log("The keyboard is virtual. Nothing to handle.")
                return false
            }
            else -> return true
        }
    }

    /**
     * Verify if the keyboard should use its default behavior.
     * @param event - KeyEvent.
     * @param listener - OnKeyPressListener.
     * @param focusedView - View with focus.
     * @return true if use its default behavior, false otherwise.
     */
    private fun shouldUseDefaultBehavior(
        event: KeyEvent?,
        listener: OnKeyPressListener,
        focusedView: View?
    ): Boolean {
        // When called from onKeyPressed, null events were already rejected by isKeyEventValid.
        when {
            event == null -> {
                SmartLog.tag("Keyboard")
                SmartLog.log("Event is null. Nothing to handle.")
                return true
            }
            listener.onDefaultKeyEventBehavior(
                event.keyCode,
                focusedView
            ) -> {
                SmartLog.tag("Keyboard")
                SmartLog.log("Should execute default behaviour. Nothing to handle.")
                return true
            }
            // The listener is asked this only when the general check declined and the focused view
            // is an EditText; a null focusedView never reaches this call.
            focusedView is EditText && listener.onDefaultKeyEventBehaviorForEditText(
                focusedView
            ) -> {
                SmartLog.tag("Keyboard")
                SmartLog.log("Focus on EditText and use default behaviour. Nothing to handle.")
                return true
            }
            else -> return false
        }
    }

    /**
     * Verifies if the pressed key exists in the mapping and sends it to its handler.
     * @param event - KeyEvent.
     * @param listener - OnKeyPressListener.
     * @return true if the event was handled, false otherwise.
     */
    private fun handleMappedKey(event: KeyEvent?, listener: OnKeyPressListener): Boolean {
        when {
            event == null -> {
                SmartLog.tag("Keyboard")
                SmartLog.log("The event is null. The event was not handled.")
                return false
            }
            else -> {
                // Codes that belong to neither enum give null here and are reported as unhandled,
                // so they fall back to default processing.
                val key = keyboardMap[event.keyCode]
                return when {
                    key == null -> {
                        SmartLog.tag("Keyboard")
                        SmartLog.log("The event was not handled.")
                        false
                    }
                    key is KeyboardNumericKey -> {
                        handleNumericKey(
                            key,
                            listener
                        )
                    }
                    key is KeyBoardActionKey -> {
                        handleActionKey(
                            event,
                            key,
                            listener
                        )
                    }
                    else -> false
                }
            }
        }
    }

    /**
     * Sends the numeric value of the key to the listener.
     * @param key - KeyboardNumericKey.
     * @param listener - OnKeyPressListener.
     */
    private fun handleNumericKey(key: KeyboardNumericKey, listener: OnKeyPressListener): Boolean {
        SmartLog.tag("Keyboard")
        SmartLog.log("Numeric Key -> $key")
        // The listener's return value decides whether the event counts as consumed.
        return listener.onNumberPressed(
            key.getIntegerValue()
        )
    }

    /**
     * Send as a action and finish the processing.
     * @param keyEvent - KeyEvent.
     * @param key - KeyBoardActionKey.
     * @param listener - OnKeyPressListener.
     */
    private fun handleActionKey(
        keyEvent: KeyEvent,
        key: KeyBoardActionKey,
        listener: OnKeyPressListener
    ): Boolean {
        SmartLog.tag("Keyboard")
        SmartLog.log("Action Key -> $key")
        // Holding a key down produces repeated events with repeatCount above zero. For keys
        // without supportsMultiplesPress, these repeats are consumed without calling the listener.
        // For example, the first event (repeatCount 0) reaches the listener, and the next
        // (repeatCount 1) is swallowed.
        if (keyEvent.repeatCount > 0 && !key.supportsMultiplesPress) {
            SmartLog.tag("Keyboard")
            SmartLog.log("The event was prevented from recurring.")
            return true
        }
        // The when has no else branch, so it must cover every KeyBoardActionKey constant; a new
        // constant needs a branch here.
        return when (key) {
            KeyBoardActionKey.CLEAR -> {
                listener.onClearPressed()
            }
            KeyBoardActionKey.CANCEL -> {
                listener.onCancelPressed()
            }
            KeyBoardActionKey.CONFIRM -> {
                listener.onConfirmPressed()
            }
            KeyBoardActionKey.UP -> {
                listener.onUpPressed()
            }
            KeyBoardActionKey.DOWN -> {
                listener.onDownPressed()
            }
        }
    }

    companion object {
        /**
         * Map with all its keys.
         */
        private val keyboardMap: HashMap<Int, Enum<*>>

        /**
         * Built once when the class is loaded and maps each key code to its enum constant. If a
         * numeric key and an action key share a code, the action key wins, because hashMapOf
         * inserts the pairs in order and the later value overwrites the earlier one.
         */
        init {
            val listOfPairs =
                KeyboardNumericKey.values().map { it.keyCode to it } +
                    KeyBoardActionKey.values().map { it.keyCode to it }
            keyboardMap = hashMapOf(*listOfPairs.toTypedArray())
        }
    }
}
