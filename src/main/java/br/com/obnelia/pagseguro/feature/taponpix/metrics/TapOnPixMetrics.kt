/*
 * Records Tap on Pix flow events as named metrics through the injected IMetricAPI. Each public
 * track method logs its call through SmartLog, then builds a MetricDto from one constant event
 * name and a map. The map holds the current transaction id and bound app name and version, plus
 * any values specific to that event. The DTO goes to sendMetric, which discards any exception from
 * recordEvent. The three context fields are shared mutable state read at call time, so the setters
 * must run before the events that should carry them; otherwise those entries are empty strings.
 */
package br.com.obnelia.pagseguro.feature.taponpix.metrics

import br.com.obnelia.pagseguro.feature.taponpix.enum_.WalletEnum
import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.lib.metrics.v2.IMetricAPI
import br.com.obnelia.pagseguro.lib.metrics.v2.model.MetricDto

class TapOnPixMetrics(
    private val metricAPI: IMetricAPI
) {

    /**
     * Context values copied into every event map; they stay empty strings until the matching
     * setter runs, and changing one affects only events tracked afterwards.
     */
    private var idTransaction: String = ""
    private var appBindedName: String = ""
    private var appBindedVersion: String = ""

    suspend fun trackOnNFCIsDetected() {
        SmartLog.log("TapOnPixMetrics - Call trackOnNFCIsDetected")
        sendMetric(
            MetricDto(
                METRIC_NAME_ON_NFC_DETECTED,
                hashMapOf<String, String>(
                    "ID_TRANSACTION" to idTransaction,
                    "APP_BINDED_NAME" to appBindedName,
                    "APP_BINDED_VERSION" to appBindedVersion
                )
            )
        )
    }

    /**
     * The selected wallet is stored through its value property under wallet_selected, alongside
     * the three context entries.
     */
    suspend fun trackWalletSelect(walletEnum: WalletEnum) {
        SmartLog.log("TapOnPixMetrics - Call trackWalletSelect")
        sendMetric(
            MetricDto(
                METRIC_NAME_ON_WALLET_SELECT,
                hashMapOf<String, String>(
                    "ID_TRANSACTION" to idTransaction,
                    "wallet_selected" to walletEnum.value,
                    "APP_BINDED_NAME" to appBindedName,
                    "APP_BINDED_VERSION" to appBindedVersion
                )
            )
        )
    }

    /**
     * Each response byte becomes two upper-case hex digits joined by comma and space, so a
     * response 0x90 0x00 is recorded as "90, 00"; the byte 0x90 still prints as 90 because the
     * formatter treats a negative byte as unsigned.
     */
    suspend fun trackAPDUCommandSuccess(byteArray: ByteArray) {
        SmartLog.log("TapOnPixMetrics - Call trackAPDUCommandSuccess")
        sendMetric(
            MetricDto(
                METRIC_NAME_ON_APDU_COMMAND_SUCCESS,
                hashMapOf<String, String>(
                    "ID_TRANSACTION" to idTransaction,
                    "command_response" to byteArray.map { String.format("%02X", it) }.joinToString(),
                    "APP_BINDED_NAME" to appBindedName,
                    "APP_BINDED_VERSION" to appBindedVersion
                )
            )
        )
    }

    /**
     * Uses the same hex encoding as trackAPDUCommandSuccess for the sent command, with
     * isCommandExtended stored as the text true or false.
     */
    suspend fun trackAPDUCommand(byteArray: ByteArray, isCommandExtended: Boolean) {
        SmartLog.log("TapOnPixMetrics - Call trackAPDUCommand")
        sendMetric(
            MetricDto(
                METRIC_NAME_ON_APDU_COMMAND,
                hashMapOf<String, String>(
                    "ID_TRANSACTION" to idTransaction,
                    "command" to byteArray.map { String.format("%02X", it) }.joinToString(),
                    "is_command_extended" to isCommandExtended.toString(),
                    "APP_BINDED_NAME" to appBindedName,
                    "APP_BINDED_VERSION" to appBindedVersion
                )
            )
        )
    }

    suspend fun trackOnRetryTapOnPix() {
        SmartLog.log("TapOnPixMetrics - Call trackOnRetryTapOnPix")
        sendMetric(
            MetricDto(
                METRIC_NAME_ON_RETRY_TAP_ON_PIX,
                hashMapOf<String, String>(
                    "ID_TRANSACTION" to idTransaction,
                    "APP_BINDED_NAME" to appBindedName,
                    "APP_BINDED_VERSION" to appBindedVersion
                )
            )
        )
    }

    /**
     * A null message or cause is not skipped: Kotlin's toString on null yields the text null, so
     * both keys are always present in the map.
     */
    suspend fun trackError(throwable: Throwable) {
        SmartLog.log("TapOnPixMetrics - Call trackError")
        sendMetric(
            MetricDto(
                METRIC_NAME_ON_ERROR,
                hashMapOf<String, String>(
                    "ID_TRANSACTION" to idTransaction,
                    "error_message" to throwable.message.toString(),
                    "error_cause" to throwable.cause.toString(),
                    "APP_BINDED_NAME" to appBindedName,
                    "APP_BINDED_VERSION" to appBindedVersion
                )
            )
        )
    }

    suspend fun trackOnCancel() {
        SmartLog.log("TapOnPixMetrics - Call trackOnCancel")
        sendMetric(
            MetricDto(
                METRIC_NAME_ON_CANCEL,
                hashMapOf<String, String>(
                    "ID_TRANSACTION" to idTransaction,
                    "APP_BINDED_NAME" to appBindedName,
                    "APP_BINDED_VERSION" to appBindedVersion
                )
            )
        )
    }

    suspend fun trackOnScreenIsOpen() {
        SmartLog.log("TapOnPixMetrics - Call trackOnScreenIsOpen")
        sendMetric(
            MetricDto(
                METRIC_NAME_ON_SCREEN_OPEN,
                hashMapOf<String, String>(
                    "ID_TRANSACTION" to idTransaction,
                    "APP_BINDED_NAME" to appBindedName,
                    "APP_BINDED_VERSION" to appBindedVersion
                )
            )
        )
    }

    // Failures while recording the event are ignored.
    private suspend fun sendMetric(metric: MetricDto) {
        // Because the Result is dropped, each track method returns normally even when recordEvent
        // fails, so callers need no error handling around them.
        runCatching {
            metricAPI.recordEvent(metric)
        }
    }

    /**
     * Setters only replace the stored value and send no event; maps already built keep the strings
     * that were current when they were created.
     */
    fun setAppBindedName(name: String) {
        appBindedName = name
    }

    fun setAppBindedVersion(version: String) {
        appBindedVersion = version
    }

    fun setIdTransaction(idTransaction: String) {
        this.idTransaction = idTransaction
    }

    /**
     * Each track method sends exactly one of these names, so renaming a value changes the event
     * name that recordEvent receives.
     */
    companion object {
        private const val METRIC_NAME_ON_NFC_DETECTED = "TAP_ON_PIX_NFC_DETECTED"
        private const val METRIC_NAME_ON_WALLET_SELECT = "TAP_ON_PIX_WALLET_SELECT"
        private const val METRIC_NAME_ON_APDU_COMMAND = "TAP_ON_PIX_APDU_COMMAND"
        private const val METRIC_NAME_ON_RETRY_TAP_ON_PIX = "TAP_ON_PIX_RETRY_PIX"
        private const val METRIC_NAME_ON_ERROR = "TAP_ON_PIX_ERROR"
        private const val METRIC_NAME_ON_CANCEL = "TAP_ON_PIX_CANCEL"
        private const val METRIC_NAME_ON_SCREEN_OPEN = "TAP_ON_PIX_SCREEN_OPEN"
        private const val METRIC_NAME_ON_APDU_COMMAND_SUCCESS =
            "TAP_ON_PIX_APDU_COMMAND_SUCCESSFUL"
    }
}
