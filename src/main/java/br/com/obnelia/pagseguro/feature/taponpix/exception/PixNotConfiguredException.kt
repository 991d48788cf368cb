package br.com.obnelia.pagseguro.feature.taponpix.exception

/**
 * The wallet answered "file not found" (6A82): Pix is not set up in it.
 */
data class PixNotConfiguredException(override val message: String = "Pix is not configured on the wallet") : Exception()
