/*
 * Holds the timings and outcome text of one QR code polling run and turns them into an Android
 * Bundle under fixed metric keys; every field defaults to zero or an empty string, so a caller can
 * set only what it knows before calling toBundle.
 */
package br.com.obnelia.pagseguro.plugpag.qrcode.metrics

import android.os.Bundle

internal data class QrCodePollingMetrics(
    val initialDelay: Int = 0,
    val interval: Int = 0,
    val displayTimeout: Int = 0,
    val loopTime: Int = 0,
    val resultMessage: String = ""
) {
    companion object {
        const val METRIC_INITIAL_DELAY = "QrCodePollingInitialDelay"
        const val METRIC_INTERVAL = "QrCodePollingInterval"
        const val METRIC_DISPLAY_TIMEOUT = "QrCodePollingDisplayTimeout"
        const val METRIC_LOOP_TIME = "QrCodePollingLoopTime"
        const val METRIC_RESULT_MESSAGE = "QrCodePollingResultMessage"
        /**
         * These RESULT_ texts are meant for resultMessage, but nothing here checks that
         * resultMessage is one of them.
         */
        const val RESULT_SUCCESS = "SUCCESS (0)"
        const val RESULT_ERROR = "ERROR (error_code)"
        const val RESULT_ABORTED = "ABORTED (-1028)"
        const val RESULT_EXPIRED = "EXPIRED (-1048)"
    }

    /**
     * Each call builds a new Bundle that holds all five fields, defaults included.
     */
    fun toBundle() = Bundle().apply {
        putInt(METRIC_INITIAL_DELAY, initialDelay)
        putInt(METRIC_INTERVAL, interval)
        putInt(METRIC_DISPLAY_TIMEOUT, displayTimeout)
        putInt(METRIC_LOOP_TIME, loopTime)
        putString(METRIC_RESULT_MESSAGE, resultMessage)
    }
}
