/*
 * Code 45 event whose one message fills both custom and foreign text.
 */
package br.com.obnelia.pagseguro.plugpag

class WaitPin(
    customMessage: String = "AGUARDE A DIGITACAO DA SENHA"
): PlugPagEventData(
    primaryCode = 45,
    customMessage = customMessage,
    foreignMessage = customMessage
)
