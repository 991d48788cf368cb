/*
 * Clicks the button only when it is non-null, enabled, clickable and visible; otherwise it does
 * nothing.
 */
package br.com.obnelia.pagseguro.lib.commonui.extension

import android.view.View
import android.widget.Button

fun Button?.safePerformClick() = this?.let {
    if (it.isEnabled && it.isClickable && it.visibility == View.VISIBLE) {
        it.performClick()
    }
}
