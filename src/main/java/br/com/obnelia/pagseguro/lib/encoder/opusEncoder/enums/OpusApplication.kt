/*
 * Lets callers pick the Concentus Opus application mode without importing Concentus.
 */
package br.com.obnelia.pagseguro.lib.encoder.opusEncoder.enums

typealias OpusApplication = io.github.jaredmdobson.concentus.OpusApplication
