/*
 * Serializable result types that the wrapper's casts expect from the service, plus the event type
 * handed to PlugPagEventListener. Most carry an Int result code with nullable error fields.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

import java.io.Serializable

// Results the payment service sends back (the reply's PP_RESULT), and the events it sends meanwhile.

data class PlugPagEventData(val eventCode: Int, val customMessage: String?) : Serializable {
    companion object {
        /** The event as handed to the app: only its code and message. */
        @JvmStatic
        fun getSanitizedEvent(eventCode: Int, customMessage: String?) = PlugPagEventData(eventCode, customMessage)
    }
}

data class PlugPagInitializationResult(
    val result: Int,
    val errorCode: String?,
    val errorMessage: String?
) : Serializable

/**
 * Every field defaults to null, so a partial result can set only the fields it has.
 * transactionCode and transactionId are the pair that void, SMS and pre-auth requests ask for.
 */
data class PlugPagTransactionResult(
    val message: String? = null,
    val errorCode: String? = null,
    val transactionCode: String? = null,
    val transactionId: String? = null,
    val hostNsu: String? = null,
    val nsu: String? = null,
    val autoCode: String? = null,
    val cardBrand: String? = null,
    val amount: Int? = null,
    val result: Int? = null
) : Serializable

data class PlugPagPrintResult(
    val result: Int,
    val errorMessage: String?,
    val errorCode: String?,
    val lastStepPrinted: Int
) : Serializable {
    /**
     * Declared in the body, so it is not part of equals, hashCode, copy or toString; it always
     * returns errorMessage.
     */
    val message: String? get() = errorMessage
}

data class PlugPagAbortResult(val result: Int) : Serializable

data class PlugPagPrintActionResult(val result: Int) : Serializable

data class PlugPagCardInfoResult(val result: Int, val bin: String?, val holder: String?, val cardBrand: String?) : Serializable

data class PlugPagPagBankActivationResult(val result: Int, val errorCode: String?, val errorMessage: String?) : Serializable

/**
 * Each listed pre-authorization is a full PlugPagTransactionResult, so it can supply the id and
 * code pair for later requests.
 */
data class PlugPagPreAutoQueryResult(val result: Int, val transactions: List<PlugPagTransactionResult>) : Serializable

data class PlugPagUserDataResult(val companyName: String?, val activationCode: String?) : Serializable

/**
 * Same fields as PlugPagSubAcquirerData, both non-null.
 */
data class PlugPagSubAcquirerResult(val name: String, val document: String) : Serializable

data class PlugPagTechActivation(val result: Int, val activationCode: String?, val message: String?) : Serializable

data class PlugPagTechPrintResult(val result: Int, val message: String?) : Serializable

/** One installment option: quantity of installments of amount cents, total cents in all. */
data class PlugPagInstallment(val quantity: Int, val amount: Int, val total: Int) : Serializable

/** NFC results: result is PlugPag.NFC_RET_OK (1) or NFC_RET_ERROR (-1); data holds the blocks read. */
data class PlugPagNFCResult(
    val result: Int = PlugPag.NFC_RET_ERROR,
    val message: String? = null,
    val errorCode: String? = null,
    val data: ByteArray? = null
) : Serializable
