package br.com.obnelia.pagseguro.plugpag

import br.com.obnelia.pagseguro.lib.log.SmartLog

/**
 * <p>Class that represents result of PlugPag.initBT() method.</p>
 */
class InitBTResult
/**
 * Constructor.
 *
 * @param result Result code.
 * @param errorCode Error code.
 * @param message Message.
 */
constructor(
        /**
         * Gets the result code.
         *
         * @return Result code.
         */
        val result: Int = 0,
        /**
         * Gets the error code.
         *
         * @return Error code, empty if none was given.
         */
        val errorCode: String = "",
        /**
         * Gets the message.
         *
         * @return Message.
         */
        val message: String = "") {

    // Every construction is logged, including results built with default values.
    init {
        log()
    }

    /**
     * <p>Log the result.</p>
     */
    fun log() {

        // Empty errorCode or message still prints its labelled line.
        val logMsg = "\nInitBTResult {" +
                "\n\tResult: " + result +
                "\n\tErrorCode: " + errorCode +
                "\n\tMessage: " + message +
                "\n}"

        SmartLog.log(logMsg)
    }

    // Loads native libraries once, when the class is first initialized, before any instance.
    companion object {
        init {
            PlugPagLibraryLoader.loadNativeLibraries()
        }
    }
}
