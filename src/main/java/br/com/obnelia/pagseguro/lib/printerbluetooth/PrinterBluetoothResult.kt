/*
 * Mutable result holder whose fields start at fixed fallback error values.
 */
package br.com.obnelia.pagseguro.lib.printerbluetooth

data class PrinterBluetoothResult(
    var result: Int? = -1999,
    var errorCode: String? = "PP9999",
    var errorMessage: String? = "Erro desconhecido",
)
