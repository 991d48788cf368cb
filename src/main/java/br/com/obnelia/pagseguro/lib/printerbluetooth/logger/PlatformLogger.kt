package br.com.obnelia.pagseguro.lib.printerbluetooth.logger

/** The Logger's output: the TLV library's, which writes to SmartLog. */
internal typealias PlatformLogger = br.com.obnelia.pagseguro.lib.tlv.logger.PlatformLogger
