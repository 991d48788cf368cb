/*
 * Makes a dialog's window as wide as its parent by copying the current attributes and replacing
 * only the width; a dialog without a window is left unchanged.
 */
package br.com.obnelia.pagseguro.lib.commonui.qrcode.extension

import android.app.Dialog
import android.view.WindowManager

internal fun Dialog.setWidthToMatchParent() {
    this.window?.let { window ->
        val params = WindowManager.LayoutParams()
        params.copyFrom(this.window?.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT

        window.attributes = params
    }
}
