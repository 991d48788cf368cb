/*
 * Code 39 event whose one message fills both custom and foreign text.
 */
package br.com.obnelia.pagseguro.plugpag

class VoiceWaitEvent(
    customMessage: String = "ESPERE"
) : PlugPagEventData(
    primaryCode = 39,
    customMessage = customMessage,
    foreignMessage = customMessage
)
