/*
 * Two callback interfaces: events carry a code and an optional message, and print outcomes arrive
 * as PlugPagPrintResult through success or error.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

/** Receives the events the payment service sends while an operation runs. */
interface PlugPagEventListener {
    fun onEvent(data: PlugPagEventData)
}

/** Receives the outcome of each print the service makes during an operation. */
interface PlugPagPrinterListener {
    fun onError(result: PlugPagPrintResult)
    fun onSuccess(result: PlugPagPrintResult)
}
