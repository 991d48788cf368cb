/*
 * Builds the request messages sent to the payment service. An Intent aimed at the service's
 * component collects extras through the put helpers, then buildMessage copies those extras into a
 * Message whose what is the operation code. Extras must all be put before buildMessage, since it
 * reads them only once.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Message
import br.com.obnelia.pagseguro.plugpag.PlugPagActivationData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEffectuatePreAutoData
import java.io.Serializable

/*
 * The exchange with the payment service. A request is a Message whose `what` is the operation's
 * code and whose data are the extras of its Intent: each request object under its class's simple
 * name, plain values under the PP_* keys below. While the operation runs the service may answer
 * with PP_EVENT (a PlugPagEventData) and PP_PRINT_RESULT (a PlugPagPrintResult) messages; its last
 * message holds the result under PP_RESULT, or PP_ERROR_MESSAGE / PP_ERROR_CODE when it refused.
 */
const val PP_RESULT = "PP_RESULT"
const val PP_EVENT = "PP_EVENT"
const val PP_PRINT_RESULT = "PP_PRINT_RESULT"
const val PP_ERROR_MESSAGE = "PP_ERROR_MESSAGE"
const val PP_ERROR_CODE = "PP_ERROR_CODE"
const val PP_VALUE = "PP_VALUE"
const val PP_CAPABILITY_MODE = "PP_CAPABILITY_MODE"
const val PP_TRANSACTION_ID = "PP_TRANSACTION_ID"
const val PP_TRANSACTION_CODE = "PP_TRANSACTION_CODE"
const val PP_PRINT_ACTION = "PP_PRINT_ACTION"
const val PP_PHONE_NUMBER = "PP_PHONE_NUMBER"
/** The helpers' arguments, in order (an ArrayList). */
const val PP_ARGS = "PP_ARGS"

/** Key of a request object: its class's simple name. */
fun requestKey(type: Class<*>): String = type.simpleName

fun ComponentName.createIntent(): Intent = Intent().setComponent(this)

/**
 * Without extras the Message still gets an empty Bundle, so its data is never null.
 */
fun Intent.buildMessage(what: Int): Message =
    Message.obtain(null, what).also { it.data = extras ?: Bundle() }

/** Adds a request object; null adds nothing. */
fun Intent.put(data: Serializable?): Intent =
    if (data == null) this else putExtra(requestKey(data.javaClass), data)

fun Intent.put(value: Int): Intent = putExtra(PP_VALUE, value)

/**
 * Merges the activation data's own bundle keys into the extras instead of nesting one object.
 */
fun Intent.put(activationData: PlugPagActivationData): Intent = putExtras(activationData.toBundle())

fun Intent.putCapabilityMode(mode: Int): Intent = putExtra(PP_CAPABILITY_MODE, mode)

fun Intent.putPreAutoCancelData(transactionId: String, transactionCode: String): Intent =
    putExtra(PP_TRANSACTION_ID, transactionId).putExtra(PP_TRANSACTION_CODE, transactionCode)

fun Intent.putPreAutoEffectuateData(data: PlugPagEffectuatePreAutoData): Intent = put(data)

/**
 * A null phoneNumber is still put under PP_PHONE_NUMBER, as a null value.
 */
fun Intent.putPrintAction(action: Int, phoneNumber: String? = null): Intent =
    putExtra(PP_PRINT_ACTION, action).putExtra(PP_PHONE_NUMBER, phoneNumber)

/** The helpers' call arguments. */
fun Intent.putArgs(vararg args: Serializable?): Intent = putExtra(PP_ARGS, arrayListOf(*args))
