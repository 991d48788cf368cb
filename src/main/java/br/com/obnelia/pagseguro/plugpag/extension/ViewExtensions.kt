package br.com.obnelia.pagseguro.plugpag.extension

import android.widget.Button
import android.widget.TextView

import br.com.obnelia.pagseguro.plugpag.PlugPagStyleData

/**
 * A null styleData or null color leaves the view's current styling as is, so only the fields that
 * are set override layout defaults.
 */
internal fun TextView.setHeadStyle(styleData: PlugPagStyleData?) {
    styleData?.let {
        it.headTextColor?.let { color -> setTextColor(color) }
        it.headBackgroundColor?.let { color -> setBackgroundColor(color) }
    }
}

/**
 * Only the text color is applied; the background stays as is.
 */
internal fun TextView.setContentStyle(styleData: PlugPagStyleData?) {
    styleData?.let {
        it.contentTextColor?.let { color -> setTextColor(color) }
    }
}

internal fun Button.setPositiveButtonStyle(styleData: PlugPagStyleData?) {
    styleData?.let {
        it.positiveButtonTextColor?.let { color -> setTextColor(color) }
        it.positiveButtonBackground?.let { color -> setBackgroundColor(color) }
    }
}

internal fun Button.setNegativeButtonStyle(styleData: PlugPagStyleData?) {
    styleData?.let {
        it.negativeButtonTextColor?.let { color -> setTextColor(color) }
        it.negativeButtonBackground?.let { color -> setBackgroundColor(color) }
    }
}
