/*
 * Applies optional colours from PlugPagStyleData to head, content and button views; a null style,
 * or any null colour within it, leaves that view property unchanged.
 */
package br.com.obnelia.pagseguro.plugpag.extension

import android.widget.Button
import android.widget.TextView

import br.com.obnelia.pagseguro.plugpag.PlugPagStyleData

internal fun TextView.setHeadStyle(styleData: PlugPagStyleData?) {
    styleData?.let {
        it.getHeadTextColor()?.let { color -> setTextColor(color) }
        it.getHeadBackgroundColor()?.let { color -> setBackgroundColor(color) }
    }
}

/**
 * Content text gets only a text colour; its background is never changed here.
 */
internal fun TextView.setContentStyle(styleData: PlugPagStyleData?) {
    styleData?.let {
        it.getContentTextColor()?.let { color -> setTextColor(color) }
    }
}

/**
 * Positive and negative buttons read separate getters, so each is coloured independently.
 */
internal fun Button.setPositiveButtonStyle(styleData: PlugPagStyleData?) {
    styleData?.let {
        it.getPositiveButtonTextColor()?.let { color -> setTextColor(color) }
        it.getPositiveButtonBackground()?.let { color -> setBackgroundColor(color) }
    }
}

internal fun Button.setNegativeButtonStyle(styleData: PlugPagStyleData?) {
    styleData?.let {
        it.getNegativeButtonTextColor()?.let { color -> setTextColor(color) }
        it.getNegativeButtonBackground()?.let { color -> setBackgroundColor(color) }
    }
}
