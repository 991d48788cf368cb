/*
 * Builds the code 0 event from a prompt text by checking, ignoring case, which entry words it
 * contains: APROXIME for contactless, INSIRA for chip and PASSE for magnetic. The matching
 * combination selects a fixed Portuguese prompt and its English counterpart, so the caller's own
 * text is never stored.
 */
package br.com.obnelia.pagseguro.plugpag

class WaitingCardEvent(customMessage: String) : PlugPagEventData(
    primaryCode = 0,
    customMessage = getWaitingCardMessage(customMessage),
    foreignMessage = getWaitingCardForeignMessage(customMessage)
) {
    companion object {
        @JvmStatic
        private fun hasContactless(message: String) = message.contains(FLAG_WAITING_CARD_CONTACTLESS_ENABLE, ignoreCase = true)
        @JvmStatic
        private fun hasChip(message: String) = message.contains(FLAG_WAITING_CARD_CHIP_ENABLE, ignoreCase = true)
        @JvmStatic
        private fun hasMagnetic(message: String) = message.contains(FLAG_WAITING_CARD_MAGNETIC_ENABLE, ignoreCase = true)

        @JvmStatic
        private fun getWaitingCardMessage(message: String) = when {
            hasContactless(message) && hasChip(message) && hasMagnetic(message) -> "APROXIME, INSIRA OU PASSE O CARTAO"
            hasContactless(message) && hasChip(message) -> "APROXIME OU INSIRA O CARTAO"
            hasChip(message) && hasMagnetic(message) -> "INSIRA OU PASSE O CARTAO"
            else -> "INSIRA O CARTAO"
        }

        @JvmStatic
        private fun getWaitingCardForeignMessage(message: String) = when {
            hasContactless(message) && hasChip(message) && hasMagnetic(message) -> "APPROACH, INSERT OR SWIPE THE CARD"
            hasContactless(message) && hasChip(message) -> "APPROACH OR INSERT CARD"
            hasChip(message) && hasMagnetic(message) -> "INSERT OR SWIPE THE CARD"
            else -> "INSERT CARD"
        }

        private const val FLAG_WAITING_CARD_MAGNETIC_ENABLE = "PASSE"
        private const val FLAG_WAITING_CARD_CHIP_ENABLE = "INSIRA"
        private const val FLAG_WAITING_CARD_CONTACTLESS_ENABLE = "APROXIME"
    }
}
