/*
 * Groups the metric types; ModemConnState lists the data-link states a transaction record can
 * hold, with no extra data per state.
 */
package br.com.obnelia.pagseguro.plugpag

/**
 * Facts recorded with a transaction.
 */
object TransactionMetric {
    /**
     * State of the modem's data link.
     */
    enum class ModemConnState {
        NO_PERMISSION,
        UNKNOWN,
        NO_SIM,
        SIM_PIN,
        SIM_BLOCKED,
        SIM_NOT_READY,
        DORMANT,
        READY,
        NO_PPP_CONTEXT,
        SIM_ERROR
    }
}
