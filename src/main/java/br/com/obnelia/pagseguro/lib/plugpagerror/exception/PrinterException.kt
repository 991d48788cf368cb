/*
 * Gives each printer failure code its own exception type. Each one has result RESULT_ERROR, a null
 * libBcError and its code as a string with leading zeros, so a caller can catch one failure by
 * type or all of them as PlugPagException.
 */
package br.com.obnelia.pagseguro.lib.plugpagerror.exception

import br.com.obnelia.pagseguro.lib.plugpagerror.exception.PlugPagException.Companion.RESULT_ERROR

// The pinpad printer's failures, by their PrinterError codes.

class PrinterNoPaperException : PlugPagException(RESULT_ERROR, printerError = "002")

class PrinterPrinterBusyException : PlugPagException(RESULT_ERROR, printerError = "005")

class PrinterGenericException : PlugPagException(RESULT_ERROR, printerError = "007")

class PrinterFileNotFoundException : PlugPagException(RESULT_ERROR, printerError = "011")

class PrinterBufferSizeException : PlugPagException(RESULT_ERROR, printerError = "013")

class PrinterLowBatteryException : PlugPagException(RESULT_ERROR, printerError = "014")

class PrinterRetryException : PlugPagException(RESULT_ERROR, printerError = "015")

class PrinterErrorParamsException : PlugPagException(RESULT_ERROR, printerError = "016")

class PrinterNoPrinterException : PlugPagException(RESULT_ERROR, printerError = "017")

/**
 * Kotlin classes are final by default, so a new printer failure is added as a further
 * PlugPagException subclass, not by extending these.
 */
class PrinterDecompressException : PlugPagException(RESULT_ERROR, printerError = "018")
