/*
 * Code 42 event whose one message fills both custom and foreign text.
 */
package br.com.obnelia.pagseguro.plugpag

class VoiceSaleApprovedEvent(
    customMessage: String = "ACEITO"
) : PlugPagEventData(
    primaryCode = 42,
    customMessage = customMessage,
    foreignMessage = customMessage
)
