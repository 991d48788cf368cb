/*
 * Shows or hides the soft keyboard through the system input method service, which each function
 * fetches from the context on every call.
 */
package br.com.obnelia.pagseguro.lib.commonui.extension

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

fun Context.showVirtualKeyboard() {
    // This toggles rather than only showing, so calling it while the keyboard is already visible
    // can hide it.
    getInputMethodManager().toggleSoftInput(
        InputMethodManager.SHOW_FORCED,
        InputMethodManager.SHOW_IMPLICIT
    )
}

fun Context.hideVirtualKeyboard(view: View?) {
    getInputMethodManager().hideSoftInputFromWindow(view?.windowToken, 0)
}

private fun Context.getInputMethodManager() =
    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
