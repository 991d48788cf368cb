/*
 * Declares one message-less exception per Bluetooth failure point, so catch clauses can tell which
 * step failed by type alone. Device throws the socket and connection ones and Connection the
 * stream ones, each after catching the IOException.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.core.exception

// Failures of the Bluetooth link; each maps to its own error code in the channels.

class AdapterUnavailableException : Exception()

class NoDeviceFoundException : Exception()

class CouldNotCreateSocketException : Exception()

class CouldNotCloseSocketException : Exception()

class CouldNotEstablishConnection : Exception()

class InvalidConnectionStateException : Exception()

class CouldNotCloseOutputStreamException : Exception()

class CouldNotCloseInputStreamException : Exception()

class CouldNotCloseException : Exception()

class CouldNotReadFromInputStreamException : Exception()

class CouldNotWriteToOutputStreamException : Exception()

class CouldNotFlushStreamException : Exception()

class OutputStreamNotAvailableException : Exception()
