package br.com.obnelia.pagseguro.lib.plugpagerror

import br.com.obnelia.pagseguro.lib.plugpagerror.application.ApplicationError
import br.com.obnelia.pagseguro.lib.plugpagerror.application.PinpadError
import br.com.obnelia.pagseguro.lib.plugpagerror.application.PrinterError
import br.com.obnelia.pagseguro.lib.plugpagerror.extension.formatErrorCode
import br.com.obnelia.pagseguro.lib.plugpagerror.extension.hasApplicationError
import br.com.obnelia.pagseguro.lib.plugpagerror.extension.hasBackendAcquirerError
import br.com.obnelia.pagseguro.lib.plugpagerror.extension.hasBackendMobileError
import br.com.obnelia.pagseguro.lib.plugpagerror.extension.hasBackendSwitchError
import br.com.obnelia.pagseguro.lib.plugpagerror.extension.hasLibBCError
import br.com.obnelia.pagseguro.lib.plugpagerror.extension.hasLibSwitchError
import br.com.obnelia.pagseguro.lib.plugpagerror.extension.hasNotApplicationCommError
import br.com.obnelia.pagseguro.lib.plugpagerror.extension.hasNotMobileDisabledAccountError
import br.com.obnelia.pagseguro.lib.plugpagerror.extension.hasPrinterError

/**
*  Representation object of all errors that can happen with the PlugPag library.
*
* Use the 'errorCode' property to identify type of error that occurred.
* Use the 'errorMessage' property to a description of error.
*
* In case of errors, all the exceptions possibilities will be fill to help identify what happen.
*
*/
data class PlugPagError(

    /**
     * Property to identify the required errors of the application.
     */
    var result: Int = 0,

    /**
     * Property to identify the application errors.
     */
    var applicationError: String? = null,

    /**
     * Property to identify the errors of switch sdk.
     */
    var libSwitchError: String? = null,
    var libSwitchErrorMessage : String? = null,

    /**
     * Property to identify the errors of pinpad.
     */
    var libBcError: String? = null,

    /**
     * Property to identify the errors of Backend.
     */
    var beMobileError: String? = null,
    var beMobileErrorMessage: String? = null,
    var beSwitchError: String? = null,
    var beAcquirerError: String? = null,

    /**
     * Property to identify the function name that throw an error.
     */
    var bcFunction: String? = null,

    /**
     * Property to identify the printer errors.
     */
    var printerError: String? = null
) {

    /**
     * Indicates if the transaction was success or not.
     */
    val isSuccess: Boolean
        get() = (getErrorCode() == ERROR_CODE_SUCCESS) && (result == 0)

    /**
     * Indicates if the transaction failed.
     */
    val isFailure: Boolean
        get() = !isSuccess

    /**
     * Function to return the prefixed error code according to the layers:
     * Backend, Pinpad, Switch, Application, Printer.
     */
    fun getErrorCode(): String {
        // Order sets precedence: when several layers hold errors, the first matching branch alone
        // decides the code, so backend acquirer outranks everything and printer is checked last.
        return when {
            hasBackendAcquirerError() -> beAcquirerError!!.formatErrorCode(PREFIX_BE_ACQUIRER_ERROR)
            hasBackendSwitchError() && hasNotMobileDisabledAccountError() -> beSwitchError!!.formatErrorCode(PREFIX_BE_SWITCH_ERROR)
            hasBackendMobileError() -> beMobileError!!.formatErrorCode(PREFIX_BE_MOBILE_ERROR,true)
            hasLibBCError() -> libBcError!!.formatErrorCode(PREFIX_LIB_BC_ERROR)
            hasLibSwitchError() && hasNotApplicationCommError() -> libSwitchError!!.formatErrorCode(PREFIX_LIB_SWITCH_ERROR)
            hasApplicationError() -> applicationError!!.formatErrorCode(PREFIX_APPLICATION_ERROR,true)
            hasPrinterError() -> printerError!!.formatErrorCode(PREFIX_PRINTER_ERROR,true)
            // A nonzero result with no layer field set still reports failure, as PP9999.
            result != 0 -> ERROR_CODE_UNKNOWN_ERROR
            else -> ERROR_CODE_SUCCESS
        }
    }

    /**
     * Function that returns the mapped messages in each layer.
     */
    fun getErrorMessage(): String {
        // Branches mirror getErrorCode so the message comes from the same layer as the code. A
        // null from any branch falls back to MESSAGE_UNKNOWN_ERROR.
        return when {
            // Backend acquirer and switch errors carry no message of their own here; the switch
            // library message is shown instead.
            hasBackendAcquirerError() -> libSwitchErrorMessage
            hasBackendSwitchError() && hasNotMobileDisabledAccountError() -> libSwitchErrorMessage
            hasBackendMobileError() -> beMobileErrorMessage
            // A non-empty switch library message takes priority over the pinpad table lookup.
            hasLibBCError() -> if (libSwitchErrorMessage.isNullOrEmpty()) PinpadError.getErrorMessage(libBcError) else libSwitchErrorMessage
            hasLibSwitchError() && hasNotApplicationCommError() -> libSwitchErrorMessage
            hasApplicationError() -> ApplicationError.getErrorMessage(applicationError)
            hasPrinterError() -> PrinterError.getErrorMessage(printerError)
            result != 0 -> MESSAGE_UNKNOWN_ERROR
            else -> MESSAGE_SUCCESS
        } ?: MESSAGE_UNKNOWN_ERROR
    }

    /**
     * Function that reset the parameters of this object to the defaults values.
     */
    fun reset(){
        result = 0
        applicationError = null
        libSwitchError = null
        libSwitchErrorMessage = null
        libBcError = null
        beMobileError = null
        beMobileErrorMessage = null
        beSwitchError = null
        beAcquirerError = null
        bcFunction = null
        printerError = null
    }

    /**
     * Function that allow merge with 2 instances of this object.
     * Use this function to set new values without losing the current ones.
     * If you want to remove the current values use the reset function before merge.
     */
    fun merge(
        newResult: Int = result,
        newApplicationError: String? = applicationError,
        newLibSwitchError: String? = libSwitchError,
        newLibSwitchErrorMessage : String? = libSwitchErrorMessage,
        newLibBcError: String? = libBcError,
        newBeMobileError: String? = beMobileError,
        newBeMobileErrorMessage: String? = beMobileErrorMessage,
        newBeSwitchError: String? = beSwitchError,
        newBeAcquirerError: String? = beAcquirerError,
        newBcFunction: String? = bcFunction,
        newPrinterError: String? = printerError
    ) {
        // The first nonzero result is kept: with result = 5, merge(newResult = 7) leaves 5. Only a
        // zero result is replaced.
        result = if (result == 0) {
            newResult
        } else {
            result
        }

        // Each field is written only while its layer reports no error, so the earliest error
        // recorded survives later merges.
        if (!hasApplicationError()) {
            applicationError = newApplicationError
        }

        // Code and message are replaced together so the message never describes a different code
        // than the one stored.
        if (!hasLibSwitchError()) {
            libSwitchError = newLibSwitchError
            libSwitchErrorMessage = newLibSwitchErrorMessage
        }

        if (!hasLibBCError()) {
            libBcError = newLibBcError
        }

        // Same pairing as the switch library fields.
        if (!hasBackendMobileError()) {
            beMobileError = newBeMobileError
            beMobileErrorMessage = newBeMobileErrorMessage
        }

        if (!hasBackendSwitchError()) {
            beSwitchError = newBeSwitchError
        }

        if (!hasBackendAcquirerError()) {
            beAcquirerError = newBeAcquirerError
        }

        if(!hasPrinterError()) {
            printerError = newPrinterError
        }

        // Unlike the other fields, this is tested directly for null or empty rather than through a
        // has* check.
        if (bcFunction.isNullOrEmpty())
            bcFunction = newBcFunction
    }

    /**
     * Override toString function to fill the full error trace of this object.
     */
    override fun toString(): String {
        // The trace includes the derived code, message and flags, so it reflects the same
        // precedence as getErrorCode.
        return """
            |PlugPagError {
            |   applicationError = $applicationError
            |   libSwitchError = $libSwitchError
            |   libSwitchErrorMessage = $libSwitchErrorMessage
            |   libBcError = $libBcError
            |   beMobileError = $beMobileError
            |   beMobileErrorMessage = $beMobileErrorMessage
            |   beSwitchError = $beSwitchError
            |   beAcquirerError = $beAcquirerError
            |   printerError = $printerError
            |   bcFunction = $bcFunction
            |   result = $result
            |   errorCode = ${getErrorCode()}
            |   errorMessage = ${getErrorMessage()}
            |   isSuccess = $isSuccess
            |   isFailure = $isFailure
            |}
        """.trimMargin()
    }

    /**
     * The error codes and messages are public so callers can compare against them.
     */
    companion object {
        const val ERROR_CODE_UNKNOWN_ERROR = "PP9999"
        const val ERROR_CODE_SUCCESS = "0000"
        const val MESSAGE_UNKNOWN_ERROR = "Erro desconhecido"
        const val MESSAGE_SUCCESS = ""
        const val MOBILE_TOKEN_ERROR_CODE = "3021"

        /**
         * One letter per layer, combined with the raw error by formatErrorCode.
         */
        private const val PREFIX_BE_ACQUIRER_ERROR = "R"
        private const val PREFIX_BE_SWITCH_ERROR = "S"
        private const val PREFIX_BE_MOBILE_ERROR = "M"
        private const val PREFIX_LIB_SWITCH_ERROR = "B"
        private const val PREFIX_LIB_BC_ERROR = "C"
        private const val PREFIX_APPLICATION_ERROR = "A"
        private const val PREFIX_PRINTER_ERROR = "I"

        /**
         * Singleton instance
         */
        private val singletonInstance: PlugPagError by lazy(mode = LazyThreadSafetyMode.PUBLICATION) { PlugPagError() }

        /**
         * Every caller gets the same mutable instance; PUBLICATION mode may build several under
         * contention but only one is ever returned. Call reset before reuse, since merge keeps
         * earlier errors.
         */
        fun getInstance(): PlugPagError = singletonInstance
    }

}
