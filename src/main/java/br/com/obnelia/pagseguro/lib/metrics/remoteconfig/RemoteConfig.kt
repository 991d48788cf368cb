/*
 * Exposes the metrics library's remote feature flags and worker scheduling intervals as read-only
 * properties, all forwarding to one remote config API. That API object is created lazily on first
 * property access, from the Context held in the global injection scope, the device model and the
 * platform chosen by devicePlatform.
 */
package br.com.obnelia.pagseguro.lib.metrics.remoteconfig

import android.content.Context
import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.model.DeviceInformation
import br.com.obnelia.pagseguro.lib.model.extension.isSmartpos
import br.com.obnelia.pagseguro.lib.remoteconfig.api.libmetrics.ILibMetricsRemoteConfigAPI
import br.com.obnelia.pagseguro.lib.remoteconfig.api.libmetrics.LibMetricsRemoteConfigAPIFactory
import br.com.obnelia.pagseguro.lib.remoteconfig.api.libmetrics.platform.DevicePlatform
import kotlin.reflect.typeOf

/** Class for manager remote config. */
internal object RemoteConfig {

    /**
     * Built once, on first access, so GlobalScope must already hold a Context by then; every later
     * read reuses this same instance.
     */
    private val remoteConfigApi: ILibMetricsRemoteConfigAPI by lazy {
        LibMetricsRemoteConfigAPIFactory.createLibMetricsRemoteConfigAPI(
            context = GlobalScope.getInstance(object : FullInjectType<Context>(typeOf<Context>()) {}.type) as Context,
            deviceModel = DeviceInformation.model,
            devicePlatform = devicePlatform()
        )
    }

    /**
     * Each getter queries the API on every access instead of caching, so callers always see
     * whatever the API returns at that moment.
     */
    val isLibEnabled: Boolean
        get() = remoteConfigApi.isLibEnabled

    val isWorkersEnabled: Boolean
        get() = remoteConfigApi.isWorkersEnabled

    val isNewRelicEnabled: Boolean
        get() = remoteConfigApi.isNewRelicSendMetricEnabled

    val isFirebaseEnabled: Boolean
        get() = remoteConfigApi.isFirebaseSendMetricEnabled

    val repeatIntervalForCleanerInMillis: Long
        get() = remoteConfigApi.repeatIntervalForCleanerInMillis

    val flexIntervalForCleanerInMillis: Long
        get() = remoteConfigApi.flexIntervalForCleanerInMillis

    val repeatIntervalForSenderInMillis: Long
        get() = remoteConfigApi.repeatIntervalForSenderInMillis

    val flexIntervalForSenderInMillis: Long
        get() = remoteConfigApi.flexIntervalForSenderInMillis

    val repeatIntervalForResolvingPendingInMillis: Long
        get() = remoteConfigApi.repeatIntervalForResolvingPendingInMillis

    val flexIntervalForResolvingPendingInMillis: Long
        get() = remoteConfigApi.flexIntervalForResolvingPendingInMillis

    /**
     * Order matters: iOS is tested before smartpos, and a device matching neither falls back to
     * ANDROID.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    internal fun devicePlatform(): DevicePlatform = when {
        DeviceInformation.isIos() -> DevicePlatform.IOS
        isSmartpos() -> DevicePlatform.SMARTPOS
        else -> DevicePlatform.ANDROID
    }
}
