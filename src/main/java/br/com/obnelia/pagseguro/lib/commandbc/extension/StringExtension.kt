package br.com.obnelia.pagseguro.lib.commandbc.extension

import java.util.Locale

/** String.format with this string as the format; digits stay ASCII whatever the locale. */
fun String.formatted(vararg args: Any?): String = String.format(Locale.ROOT, this, *args)
