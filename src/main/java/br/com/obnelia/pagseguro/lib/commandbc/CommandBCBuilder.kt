/*
 * Collects a command value and parameters through chained calls, then build joins them: the
 * command value first, then, when any parameter was added, a length field made with the "%03d"
 * pattern and all the parameters concatenated.
 */
package br.com.obnelia.pagseguro.lib.commandbc

import br.com.obnelia.pagseguro.lib.commandbc.extension.formatted

class CommandBCBuilder {
    private var commandName: String? = null
    private val parameters = StringBuilder()

    fun setCommand(command: CommandEnum): CommandBCBuilder {
        this.commandName = command.value
        return this
    }

    fun addParam(value: String): CommandBCBuilder {
        parameters.append(value)
        return this
    }

    fun addParamIntFormatted(format: String, value: Int): CommandBCBuilder {
        parameters.append(format.formatted(value))
        return this
    }

    fun build(): String {
        // setCommand must be called before build, or build throws.
        if (commandName == null) {
            throw IllegalArgumentException("Command name is required")
        }

        val command = StringBuilder().apply {
            append(commandName)
            // With no parameters the length field is left out, so the result is just the command
            // value.
            if (parameters.isNotEmpty()) {
                append("%03d".formatted(parameters.length))
                append(parameters.toString())
            }
        }

        return command.toString()
    }
}
