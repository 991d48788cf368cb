/*
 * Code 40 event whose one message fills both custom and foreign text.
 */
package br.com.obnelia.pagseguro.plugpag

class VoiceCancelEvent(
    customMessage: String = "VENDA CANCELADA"
) : PlugPagEventData(
    primaryCode = 40,
    customMessage = customMessage,
    foreignMessage = customMessage
)
