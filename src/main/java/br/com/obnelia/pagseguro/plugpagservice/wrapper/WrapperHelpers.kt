/*
 * Six thin helpers, each holding the shared PlugPagServiceCommand and turning one method into one
 * blocking command.call with a PlugPagCommand constant and its arguments. The untyped answer is
 * cast with as to the method's result type, so an answer of another type, or null, throws at the
 * cast instead of reaching the caller. Nothing is cached: every call goes to the service again.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagCommand.*
import br.com.obnelia.pagseguro.plugpagservice.wrapper.connection.PlugPagServiceCommand
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagBeepData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagLedData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagNFCAuth
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagNFCAuthDirectly
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagSimpleNFCData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagCmdExchangeResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagNFCInfosResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagNFCInfosResultDirectly
import br.com.obnelia.pagseguro.plugpagservice.wrapper.deeplink.enums.DeepLink

// PlugPag's helpers for the jobs beside payments; each call is one operation of the payment service.

class WrapperOnBoarding(private val command: PlugPagServiceCommand) {
    /**
     * No arguments and no result; whatever the service answers is dropped once the blocking call
     * returns.
     */
    fun startOnBoarding() {
        command.call(OPERATION_START_ONBOARDING)
    }
}

class WrapperSystem(private val command: PlugPagServiceCommand) {
    /**
     * Same pattern as startOnBoarding: the call blocks until the service answers, and the answer
     * is ignored.
     */
    fun reboot() {
        command.call(OPERATION_REBOOT)
    }
}

class WrapperPrinter(private val command: PlugPagServiceCommand) {
    /**
     * Sends the whole PlugPagPrinterData as one Serializable argument, with filePath,
     * printerQuality and steps inside it.
     */
    fun printFromFile(printerData: PlugPagPrinterData) = command.call(OPERATION_PRINT_FROM_FILE, printerData) as PlugPagPrintResult
}

class WrapperUserProfile(private val command: PlugPagServiceCommand) {
    /**
     * A computed property: every read makes a new service call, so read it once and keep the
     * value.
     */
    val userData get() = command.call(OPERATION_GET_USER_DATA) as PlugPagUserDataResult
}

class WrapperDeepLink(private val command: PlugPagServiceCommand) {
    fun setDeeplink(deeplink: DeepLink, uri: String) {
        // DeepLink is an enum, and Java enums are Serializable, so it passes as an argument; the
        // arguments go in the order deeplink, then uri.
        command.call(OPERATION_SET_DEEPLINK, deeplink, uri)
    }

    fun removeDeeplink(deeplink: DeepLink) {
        // Only the DeepLink is sent.
        command.call(OPERATION_REMOVE_DEEPLINK, deeplink)
    }
}

/** The contactless reader: its lights, beeper and the NFC (Mifare) card on it. */
class WrapperNFC(private val command: PlugPagServiceCommand) {
    /**
     * Answers the service's Int code; a null answer fails the cast.
     */
    fun setLed(ledData: PlugPagLedData) = command.call(OPERATION_SET_LED, ledData) as Int
    fun beep(beepData: PlugPagBeepData) = command.call(OPERATION_BEEP, beepData) as Int
    fun readFromNFCCard(cardData: PlugPagNearFieldCardData) = command.call(OPERATION_NFC_READ, cardData) as PlugPagNFCResult
    fun writeToNFCCard(cardData: PlugPagNearFieldCardData) = command.call(OPERATION_NFC_WRITE, cardData) as PlugPagNFCResult
    fun abortNFC() = command.call(OPERATION_NFC_ABORT) as PlugPagNFCResult
    /**
     * Int arguments box to Integer, which is Serializable, so they fit call's vararg.
     */
    fun getNFCInfos(cardType: Int) = command.call(OPERATION_NFC_INFOS, cardType) as PlugPagNFCInfosResult
    fun detectNfcCardDirectly(cardType: Int, timeout: Int) =
        command.call(OPERATION_NFC_DETECT_DIRECTLY, cardType, timeout) as PlugPagNFCInfosResultDirectly
    fun detectNfcRemoveDirectly(detectRemove: PlugPagNFCDetectRemoveCard) =
        command.call(OPERATION_NFC_DETECT_REMOVE_DIRECTLY, detectRemove) as Int
    fun startNFCCardDirectly() = command.call(OPERATION_NFC_START_DIRECTLY) as Int
    fun stopNFCCardDirectly() = command.call(OPERATION_NFC_STOP_DIRECTLY) as Int
    /**
     * Arguments go in the order given: the auth data first, then the timeout.
     */
    fun authNFCCardDirectly(authData: PlugPagNFCAuth, timeout: Int) = command.call(OPERATION_NFC_AUTH_DIRECTLY, authData, timeout) as Int
    fun justAuthNfcDirectly(authData: PlugPagNFCAuthDirectly) = command.call(OPERATION_NFC_JUST_AUTH_DIRECTLY, authData) as Int
    fun readNFCCardDirectly(cardData: PlugPagSimpleNFCData) = command.call(OPERATION_NFC_READ_DIRECTLY, cardData) as PlugPagNFCResult
    fun writeToNFCCardDirectly(cardData: PlugPagSimpleNFCData) = command.call(OPERATION_NFC_WRITE_DIRECTLY, cardData) as Int
    /**
     * Byte block numbers and ByteArray values also pass as Serializable arguments, block first and
     * value second.
     */
    fun incrementNfcValue(blockNumber: Byte, blockValue: ByteArray) = command.call(OPERATION_NFC_INCREMENT, blockNumber, blockValue) as Int
    fun decrementNfcValue(blockNumber: Byte, blockValue: ByteArray) = command.call(OPERATION_NFC_DECREMENT, blockNumber, blockValue) as Int
    /**
     * Source block first, destination second.
     */
    fun restoreAndTransferNfcValue(srcBlockNumber: Byte, destBlockNumber: Byte) =
        command.call(OPERATION_NFC_RESTORE_TRANSFER, srcBlockNumber, destBlockNumber) as Int
    /**
     * The parameter named command shadows the helper's field, hence this.command to reach the
     * PlugPagServiceCommand.
     */
    fun apduCommand(command: ByteArray, dataLength: Int) =
        this.command.call(OPERATION_NFC_APDU, command, dataLength) as PlugPagCmdExchangeResult
}
