package br.com.obnelia.pagseguro.lib.printerbluetooth.config

object PrinterBluetoothBuildConfig {
    /** Dumps every print message to the log. */
    const val isDebug = true
}
