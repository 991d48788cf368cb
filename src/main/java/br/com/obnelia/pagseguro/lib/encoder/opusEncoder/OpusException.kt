/*
 * Lets callers catch Concentus Opus errors without importing the Concentus package.
 */
package br.com.obnelia.pagseguro.lib.encoder.opusEncoder

typealias OpusException = io.github.jaredmdobson.concentus.OpusException
