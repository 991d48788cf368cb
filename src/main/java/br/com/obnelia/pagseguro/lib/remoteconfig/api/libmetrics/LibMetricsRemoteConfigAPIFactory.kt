/*
 * Always returns one shared object with fixed values, whatever context, model and platform are
 * passed; every interval is built from HOUR.
 */
package br.com.obnelia.pagseguro.lib.remoteconfig.api.libmetrics

import android.content.Context
import br.com.obnelia.pagseguro.lib.remoteconfig.api.libmetrics.platform.DevicePlatform

object LibMetricsRemoteConfigAPIFactory {

    /**
     * No remote configuration service is reachable from here, so every device model and platform
     * gets the defaults: everything on, sending hourly, resolving every six hours, cleaning daily.
     */
    @Suppress("UNUSED_PARAMETER")
    fun createLibMetricsRemoteConfigAPI(
        context: Context,
        deviceModel: String,
        devicePlatform: DevicePlatform
    ): ILibMetricsRemoteConfigAPI = DefaultLibMetricsRemoteConfig

    /**
     * 60 × 60 × 1000 = 3,600,000 ms. The L makes it a Long, so 24 * HOUR = 86,400,000 is a Long as
     * well.
     */
    private const val HOUR = 60 * 60 * 1000L

    /**
     * A single object, so every caller gets the same instance and the same values.
     */
    private object DefaultLibMetricsRemoteConfig : ILibMetricsRemoteConfigAPI {
        override val isLibEnabled = true
        override val isWorkersEnabled = true
        override val isNewRelicSendMetricEnabled = true
        override val isFirebaseSendMetricEnabled = true
        override val repeatIntervalForCleanerInMillis = 24 * HOUR
        override val flexIntervalForCleanerInMillis = HOUR
        override val repeatIntervalForSenderInMillis = HOUR
        /**
         * 15 × 60 × 1000 = 900,000 ms, written without HOUR; the trailing L keeps it a Long, as
         * the interface requires.
         */
        override val flexIntervalForSenderInMillis = 15 * 60 * 1000L
        override val repeatIntervalForResolvingPendingInMillis = 6 * HOUR
        override val flexIntervalForResolvingPendingInMillis = HOUR
    }
}
