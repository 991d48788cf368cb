/*
 * Code 43 event whose one message fills both custom and foreign text.
 */
package br.com.obnelia.pagseguro.plugpag

class VoiceSaleNotApprovedEvent(
    customMessage: String = "NEGADA"
) : PlugPagEventData(
    primaryCode = 43,
    customMessage = customMessage,
    foreignMessage = customMessage
)
