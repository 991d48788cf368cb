package br.com.obnelia.pagseguro.lib.metrics.extension

/** The DAOs give -1 for a row they could not insert. */
internal fun Long.isInserted(): Boolean = this != -1L
