package br.com.obnelia.pagseguro.lib.commandbc

import br.com.obnelia.pagseguro.lib.commandbc.log.Logger

/**
 * Um comando é composto de um cabeçalho ```<ID_Command> <Size>```
 * e de parametros ```<Param1> .. <ParamN>```.
 * Resultado e a resposta de um comando é composto de um cabeçalho ```<ID_Command> <Size>```
 * e de parametros ```<ParamResult1> .. <ParamResultN>```
 */
object Command {

    private const val COMMAND_SIZE = 3
    private const val RESULT_SIZE = 3

    /**
     * Recupera o resultado da requisição do comando enviado.
     *
     * @param commandPrefix
     * @param resultCommand
     *
     * @return Se encontrar o resultado retorna o status da comunicação, senão -1.
     */
    fun getResult(commandPrefix: CommandEnum, resultCommand: String): Int {
        Logger.log(message = "[getResult] ${commandPrefix.value} $resultCommand")
        // Uses the first match. The status is the 3 digits after a 3-character id, e.g. "ABC012"
        // gives 12. Non-digits make toInt throw NumberFormatException.
        val iniCom = resultCommand.indexOf(commandPrefix.value)
        var returnError = -1
        if (iniCom != -1 && resultCommand.length >= iniCom + 6) {
            val strReturnError =
                resultCommand.substring(iniCom + COMMAND_SIZE, iniCom + COMMAND_SIZE + RESULT_SIZE)
            returnError = strReturnError.toInt()
            Logger.log(message = "[getResult] result: $strReturnError")
        } else {
            Logger.log(message = "[getResult] Comando não encontrado")
        }
        return returnError
    }

    /**
     * Recupera o parametro da resposta do comando da requisição
     *
     * @param commandPrefix
     * @param resultCommand
     */
    fun getParam(commandPrefix: CommandEnum, resultCommand: String): String {
        val cmd = resultCommand.indexOf(commandPrefix.value)
        // Layout after the match is a 3-character id, a 3-digit status, a 3-digit parameter
        // length, then the parameter, so "ABC000005hello" gives "hello".
        val iniCommand = resultCommand.substring(cmd + 6)

        val strLenParam = iniCommand.substring(0, 3)
        val sizeParams = strLenParam.toInt()
        // Width of the length field; the parameter starts right after it.
        val iniLenParam = 1 * 3
        return iniCommand.substring(iniLenParam, iniLenParam + sizeParams)
    }
}
