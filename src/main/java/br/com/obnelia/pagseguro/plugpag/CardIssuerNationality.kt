/*
 * UNAVAILABLE is the only value, so nationality is never reported.
 */
package br.com.obnelia.pagseguro.plugpag

/**
 * Origin of the card's issuer, when the host tells it.
 */
enum class CardIssuerNationality {
    UNAVAILABLE
}
