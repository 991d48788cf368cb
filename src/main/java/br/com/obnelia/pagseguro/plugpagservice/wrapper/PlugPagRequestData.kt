/*
 * Request types for service calls; all are Serializable. Transaction identifiers flow back in: a
 * PlugPagTransactionResult's transactionCode and transactionId feed the void, SMS, pre-auth query,
 * cancel and effectuation requests.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

import java.io.Serializable

// Request data the wrapper sends to the payment service, each as one extra of the request
// (see extensions.put).

/** The calling app, sent with every request so the service knows who asks. */
data class PlugPagAppIdentification(val name: String, val version: String) : Serializable

/** The SDK's activation data; the request carries its toBundle() extras (PP_ACTIVATION_CODE). */
class PlugPagActivationData(activationCode: String) : br.com.obnelia.pagseguro.plugpag.PlugPagActivationData(activationCode)

/** amount in cents; installmentType one of PlugPag.INSTALLMENT_TYPE_*; type one of PlugPag.TYPE_*. */
data class PlugPagPaymentData(
    val type: Int,
    val amount: Int,
    val installmentType: Int,
    val installments: Int,
    val userReference: String?,
    val printReceipt: Boolean
) : Serializable

/**
 * Both identifiers are needed; printReceipt works as it does in PlugPagPaymentData.
 */
data class PlugPagVoidData(
    val transactionCode: String,
    val transactionId: String,
    val printReceipt: Boolean
) : Serializable

/** The service's print-confirmation screen; the service's own layout when nothing is set. */
class PlugPagCustomPrinterLayout : Serializable

/** Colours of the service's screens (the SDK screens' style data); null keeps the service's own. */
typealias PlugPagStyleData = br.com.obnelia.pagseguro.lib.commonui.common.model.PlugPagStyleData

/**
 * The code and id name the transaction whose receipt goes to phoneNumber.
 */
data class PlugPagReceiptSMSData(
    val phoneNumber: String,
    val transactionCode: String,
    val transactionId: String
) : Serializable

/** A file (image) for the terminal's printer. */
data class PlugPagPrinterData(val filePath: String, val printerQuality: Int, val steps: Int) : Serializable

/**
 * userReference is optional, as in PlugPagPaymentData.
 */
data class PlugPagPreAutoData(
    val amount: Int,
    val installments: Int,
    val userReference: String?
) : Serializable

/** A pre-authorization with the card typed in. */
data class PlugPagPreAutoKeyingData(
    val amount: Int,
    val installments: Int,
    val pan: String,
    val securityCode: String,
    val expirationDate: String
) : Serializable

/**
 * Both fields are nullable, and getPreAutoData accepts the whole query as null.
 */
data class PlugPagPreAutoQueryData(val transactionCode: String?, val transactionId: String?) : Serializable

/**
 * Adds the amount to the pre-authorization's identifiers; here the id comes before the code.
 */
data class PlugPagEffectuatePreAutoData(
    val amount: Int,
    val transactionId: String,
    val transactionCode: String
) : Serializable

/**
 * Mirrors PlugPagSubAcquirerResult field for field.
 */
data class PlugPagSubAcquirerData(val name: String, val document: String) : Serializable

/** A card on the NFC reader: blocks startSlot..endSlot, and the bytes to write (16 a block). */
data class PlugPagNearFieldCardData(
    val startSlot: Int,
    val endSlot: Int,
    val value: ByteArray? = null
) : Serializable

/**
 * A whole request type for a single timeout value, sent as one Serializable.
 */
data class PlugPagNFCDetectRemoveCard(val timeout: Int) : Serializable
