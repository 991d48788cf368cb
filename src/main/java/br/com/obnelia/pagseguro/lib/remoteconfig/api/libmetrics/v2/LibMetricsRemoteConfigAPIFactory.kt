/*
 * Supplies the metrics library's on/off switches and the repeat and flex intervals for its cleaner
 * and sender, read from a private SharedPreferences file. The factory always builds the same
 * preferences-backed implementation. Every property reads the file again on each access, so a
 * value written there is seen on the next read without a new instance.
 */
package br.com.obnelia.pagseguro.lib.remoteconfig.api.libmetrics.v2

import android.content.Context
import android.content.SharedPreferences
import br.com.obnelia.pagseguro.lib.remoteconfig.api.libmetrics.platform.DevicePlatform

object LibMetricsRemoteConfigAPIFactory {
    /**
     * The remote values for this device's model and platform are read from the app's preferences
     * file "lib_metrics_remote_config_v2", under the member names, where a fetched configuration is
     * kept. A value not set there has its default: everything on, the sender hourly and the cleaner
     * daily.
     */
    fun createLibMetricsRemoteConfigAPI(
        context: Context,
        deviceModel: String,
        devicePlatform: DevicePlatform
    ): ILibMetricsRemoteConfigAPI = LibMetricsRemoteConfigAPI(context)
}

private class LibMetricsRemoteConfigAPI(private val context: Context) : ILibMetricsRemoteConfigAPI {
    /**
     * This is a getter, not a stored field, so getSharedPreferences runs on every property read.
     */
    private val values: SharedPreferences
        get() = context.getSharedPreferences("lib_metrics_remote_config_v2", Context.MODE_PRIVATE)

    override val isLibEnabled get() = values.getBoolean("isLibEnabled", true)
    override val isWorkersEnabled get() = values.getBoolean("isWorkersEnabled", true)
    override val isNewRelicSendMetricEnabled get() = values.getBoolean("isNewRelicSendMetricEnabled", true)
    override val repeatIntervalForCleanerInMillis get() = values.getLong("repeatIntervalForCleanerInMillis", DAY)
    override val flexIntervalForCleanerInMillis get() = values.getLong("flexIntervalForCleanerInMillis", HOUR)
    override val repeatIntervalForSenderInMillis get() = values.getLong("repeatIntervalForSenderInMillis", HOUR)
    /**
     * The flex default is 15 * 60,000 = 900,000 ms, a quarter of the sender's hour.
     */
    override val flexIntervalForSenderInMillis get() = values.getLong("flexIntervalForSenderInMillis", 15 * MINUTE)

    private companion object {
        // In milliseconds, HOUR = 3,600,000 and DAY = 86,400,000.
        const val MINUTE = 60_000L
        const val HOUR = 60 * MINUTE
        const val DAY = 24 * HOUR
    }
}
