/*
 * Copies a PlugPagError's result, error code and message onto a PrinterBluetoothResult,
 * overwriting its previous values.
 */
package br.com.obnelia.pagseguro.lib.printerbluetooth.extension

import br.com.obnelia.pagseguro.lib.plugpagerror.PlugPagError
import br.com.obnelia.pagseguro.lib.printerbluetooth.PrinterBluetoothResult

internal fun PrinterBluetoothResult.applyError(plugPagError: PlugPagError) {
    result = plugPagError.result
    errorCode = plugPagError.getErrorCode()
    errorMessage = plugPagError.getErrorMessage()
}
