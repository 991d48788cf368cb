/*
 * Code 41 event whose one message fills both custom and foreign text.
 */
package br.com.obnelia.pagseguro.plugpag

class VoiceErrorEvent(
    customMessage: String = "ERRO NA VENDA"
) : PlugPagEventData(
    primaryCode = 41,
    customMessage = customMessage,
    foreignMessage = customMessage
)
