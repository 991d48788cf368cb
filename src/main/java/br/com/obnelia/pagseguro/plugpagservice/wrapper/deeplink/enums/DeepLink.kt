/*
 * Enumerates the two deeplink triggers: a payment and a void.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.deeplink.enums

/** Moments at which the payment service opens the app's deeplink. */
enum class DeepLink {
    PAYMENT,
    VOID
}
