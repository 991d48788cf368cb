/*
 * Holds a running operation's event code and its two texts, and tells which codes ask for PinPad
 * feedback.
 */
package br.com.obnelia.pagseguro.plugpag

/**
 * An event of a running operation: its code and the text to show (in Portuguese and in English).
 */
open class PlugPagEventData @JvmOverloads constructor(
    primaryCode: Int,
    val customMessage: String,
    val foreignMessage: String = customMessage
) {
    /**
     * Exposes the constructor's primaryCode under the name that the voice checks below read.
     */
    val eventCode: Int = primaryCode

    /**
     * Both texts of the event built here are customMessage, through the foreignMessage default.
     */
    companion object {
        /**
         * The event handed to the app: its code with the already sanitized text.
         */
        @JvmStatic
        fun getSanitizedEvent(eventCode: Int, customMessage: String): PlugPagEventData =
            PlugPagEventData(eventCode, customMessage)
    }
}

// The voice events ask the PinPad for a sound or light feedback.
fun PlugPagEventData.isVoiceWait(): Boolean = eventCode == 39

fun PlugPagEventData.isVoiceCancel(): Boolean = eventCode == 40

fun PlugPagEventData.isVoiceError(): Boolean = eventCode == 41

fun PlugPagEventData.isVoiceSaleApproved(): Boolean = eventCode == 42

fun PlugPagEventData.isVoiceSaleNotApproved(): Boolean = eventCode == 43
