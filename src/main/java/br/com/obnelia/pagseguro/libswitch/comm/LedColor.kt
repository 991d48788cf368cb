/*
 * color holds the one-letter code for the command, not the enum name.
 */
package br.com.obnelia.pagseguro.libswitch.comm

/** The PinPad's LED colours, as the LED command names them. */
enum class LedColor(val color: String) {
    RED("R"),
    GREEN("G"),
    YELLOW("Y")
}
