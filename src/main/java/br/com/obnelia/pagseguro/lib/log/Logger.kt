package br.com.obnelia.pagseguro.lib.log

/** Logging helpers of the log library; LogThreadTrace skips frames of files with this name. */
internal object Logger
