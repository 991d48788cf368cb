/*
 * Exposes device facts as a singleton Device. Most values are read fresh from android.os.Build or
 * from system properties on each access. The Context used for the battery reading is resolved from
 * the global injection scope on first use.
 */
package br.com.obnelia.pagseguro.lib.model

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.model.extension.isSK800
import br.com.obnelia.pagseguro.lib.model.system.SystemProperty
import kotlin.reflect.typeOf

object DeviceInformation : Device() {
    private const val ZERO = "0"
    private const val ONE_HUNDRED = 100
    private const val CAMERAS_QUANTITY = "02"

    // Resolved from the global injection scope on first use
    private val context: Context by lazy {
        // The anonymous FullInjectType subclass captures the Context type as the lookup key for
        // GlobalScope.
        GlobalScope.getInstance(
            (object : FullInjectType<Context>(typeOf<Context>()) {}).type
        ) as Context
    }

    override fun hasCamera(): Boolean {
        // True when the camera-count property reads exactly "02", or when isSK800() holds,
        // whatever that property says.
        return CAMERAS_QUANTITY == SystemProperty.getSystemProperty("ro.fac.cfg.CAMERA_NUMBER") || isSK800()
    }

    fun isDebug(): Boolean {
        return false
    }

    fun isIos(): Boolean {
        return false
    }

    val buildDisplay: String
        get() = Build.DISPLAY

    val serialNumber: String
        get() {
            var serial = Build.SERIAL
            // Build.getSerial is tried only on API 26 and above, and only when the legacy field
            // reads "unknown". Any exception it throws makes the result Build.UNKNOWN.
            if (serial.equals("unknown") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serial = kotlin.runCatching {
                    Build.getSerial()
                }.getOrNull() ?: Build.UNKNOWN
            }
            return serial ?: Build.UNKNOWN
        }

    val manufacturer: String
        get() = Build.MANUFACTURER

    val batteryLevel: String
        get() {
            // Registering a null receiver only returns the last sticky battery intent and does not
            // subscribe.
            val intent = context.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )

            if (intent != null) {
                val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

                if (level != -1 && scale != -1) {
                    // The result is a truncated percentage: level 3 with scale 4 gives 0.75 * 100
                    // = 75, returned as "75". Missing data returns "0".
                    return ((level.toFloat() / scale.toFloat()) * ONE_HUNDRED).toInt()
                        .toString()
                }
            }

            return ZERO

        }

    val imei: String
        get() = SystemProperty.getSystemProperty(SystemProperty.SYSTEM_IMEI_PROPERTY)

    val firmwareVersion: String
        get() = Build.DISPLAY

    val id: String
        get() = Build.ID

    override var model: String = ""
        get() {
            // An empty or blank assigned model falls back to Build.MODEL on every read.
            return if (field.isEmpty() || field.isBlank()) {
                Build.MODEL
            } else {
                field
            }
        }

}
