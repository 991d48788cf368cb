/*
 * Code 44 event whose one message fills both custom and foreign text fields.
 */
package br.com.obnelia.pagseguro.plugpag

class WaitInformation(
    customMessage: String = "AGUARDE A DIGITACAO DO CODIGO"
): PlugPagEventData(
    primaryCode = 44,
    customMessage = customMessage,
    foreignMessage = customMessage
)
