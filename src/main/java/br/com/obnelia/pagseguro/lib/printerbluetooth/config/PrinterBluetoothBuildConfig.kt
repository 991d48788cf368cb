/*
 * isDebug is a const false, so every check of it takes the non-debug branch.
 */
package br.com.obnelia.pagseguro.lib.printerbluetooth.config

/** Build flags of the printer library: a release build, whose Logger stays quiet. */
object PrinterBluetoothBuildConfig {
    const val isDebug = false
}
