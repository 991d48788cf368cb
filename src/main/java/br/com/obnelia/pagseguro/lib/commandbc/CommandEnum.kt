/*
 * Each constant keeps its command's three-character id in value.
 */
package br.com.obnelia.pagseguro.lib.commandbc

/** The pinpad's BC commands, by their 3-character ids. */
enum class CommandEnum(val value: String) {
    TURN_LED("LED"),
    PLAY_BEEP("BEP"),
    GET_BATTERY_LEVEL("BAT"),
    GET_INFO("GIN"),
    GET_TERMINAL_INFO("GTI")
}
