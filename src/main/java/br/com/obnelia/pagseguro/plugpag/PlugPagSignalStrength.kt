/*
 * Folds a raw level, or the reason there is no level, into one sealed type that a when expression
 * can cover without an else branch.
 */
package br.com.obnelia.pagseguro.plugpag

import android.telephony.CellSignalStrength

/**
 * Signal of the mobile or Wi-Fi link: a level from [StrengthLevel.minLevel] to
 * [StrengthLevel.maxLevel], or why there is none.
 */
sealed class PlugPagSignalStrength {

    enum class DisconnectedReason {
        NO_REGISTERED_CELLS,
        NO_SIM_CARD,
        WIFI_NOT_CONNECTED,
        WIFI_NOT_ENABLED
    }

    enum class ErrorType {
        TELEPHONY_MANAGER_CELL_INFO_UNAVAILABLE,
        TELEPHONY_MANAGER_UNAVAILABLE,
        WIFI_MANAGER_UNAVAILABLE
    }

    /**
     * As a data class, StrengthLevel(4) equals maxLevel.
     */
    data class StrengthLevel(val level: Int) : PlugPagSignalStrength() {
        companion object {
            // The same 0..4 scale as CellSignalStrength.getLevel()
            val minLevel = StrengthLevel(CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN)
            val maxLevel = StrengthLevel(CellSignalStrength.SIGNAL_STRENGTH_GREAT)
        }
    }

    data class Error(val type: ErrorType) : PlugPagSignalStrength()

    data class Disconnected(val reason: DisconnectedReason) : PlugPagSignalStrength()

    companion object {
        /**
         * Only the platform's level is read; the other fields of the cell strength are ignored.
         */
        fun fromCellSignalStrength(cellSignalStrength: CellSignalStrength): PlugPagSignalStrength =
            fromLevel(cellSignalStrength.level)

        /**
         * Clamps into 0..4: a level of 7 becomes StrengthLevel(4) and -1 becomes StrengthLevel(0),
         * so the result is never Error or Disconnected.
         */
        fun fromLevel(level: Int): PlugPagSignalStrength =
            StrengthLevel(level.coerceIn(StrengthLevel.minLevel.level, StrengthLevel.maxLevel.level))
    }
}
