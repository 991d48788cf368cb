/*
 * Exposes remote flags and worker scheduling intervals read from a remote-config API that is built
 * lazily on first use. The API is created with the injected Context, the device model and the
 * platform chosen by devicePlatform, so a Context must be registered in GlobalScope before any
 * property is read. Each getter forwards to the API on every access, so no value is cached here.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.remoteconfig

import android.content.Context

import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.model.DeviceInformation
import br.com.obnelia.pagseguro.lib.model.extension.isSmartpos
import br.com.obnelia.pagseguro.lib.remoteconfig.api.libmetrics.platform.DevicePlatform
import br.com.obnelia.pagseguro.lib.remoteconfig.api.libmetrics.v2.ILibMetricsRemoteConfigAPI
import br.com.obnelia.pagseguro.lib.remoteconfig.api.libmetrics.v2.LibMetricsRemoteConfigAPIFactory

import kotlin.reflect.typeOf

internal object RemoteConfig {

    /**
     * Built once, under lazy's default synchronized mode. The cast throws if the resolved instance
     * is not a Context.
     */
    private val remoteConfigApi: ILibMetricsRemoteConfigAPI by lazy {
        LibMetricsRemoteConfigAPIFactory.createLibMetricsRemoteConfigAPI(
            GlobalScope.getInstance(object : FullInjectType<Context>(typeOf<Context>()) {}.type) as Context,
            DeviceInformation.model,
            devicePlatform()
        )
    }

    val isLibEnabled: Boolean
        get() = remoteConfigApi.isLibEnabled

    val isWorkersEnabled: Boolean
        get() = remoteConfigApi.isWorkersEnabled

    val isNewRelicEnabled: Boolean
        get() = remoteConfigApi.isNewRelicSendMetricEnabled

    val repeatIntervalForCleanerInMillis: Long
        get() = remoteConfigApi.repeatIntervalForCleanerInMillis

    val flexIntervalForCleanerInMillis: Long
        get() = remoteConfigApi.flexIntervalForCleanerInMillis

    val repeatIntervalForSenderInMillis: Long
        get() = remoteConfigApi.repeatIntervalForSenderInMillis

    val flexIntervalForSenderInMillis: Long
        get() = remoteConfigApi.flexIntervalForSenderInMillis

    /**
     * iOS is checked before SmartPOS, so a device matching both reports IOS, and anything else
     * falls back to ANDROID.
     */
    internal fun devicePlatform(): DevicePlatform {
        return if (DeviceInformation.isIos()) DevicePlatform.IOS
        else if (isSmartpos()) DevicePlatform.SMARTPOS
        else DevicePlatform.ANDROID
    }
}
