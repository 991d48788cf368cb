/*
 * Finds a best-effort latitude and longitude from the last known fixes of the GPS, network and
 * passive providers, and, at most once per interval recorded in shared preferences, briefly asks
 * the system for fresh updates so that later cached fixes can improve. getCoordinates checks
 * permission, filters cached fixes through isAcceptable, may start getLocation, then folds the
 * survivors with betterOf. getLocation registers this object as listener on the main thread and
 * posts a timeout. Whichever comes first, the first update or the timeout, removes the listener,
 * clears isListening and stores the current time.
 */
package br.com.obnelia.pagseguro.plugpag.location

import android.content.Context
import android.content.SharedPreferences
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.plugpag.exception.permission.PlugPagMissingPermissionsException
import br.com.obnelia.pagseguro.plugpag.extension.hasLocationPermissions
import br.com.obnelia.pagseguro.util.Pair
import java.util.Date

/**
 * Internal class to handle location services.
 */
internal open class PlugPagGeoLocation(
    private val locationManager: LocationManager,
    private val sharedPref: SharedPreferences
) :
    LocationListener {

    companion object {
        private const val SHARED_NAME = "GEOLOC"
        private const val GET_LOCATION_LAST_DATE = "LocLastDate"
        /**
         * 1800000 ms is 30 minutes between update requests.
         */
        private const val GET_LOCATION_TIME_INTERVAL = 1800000L
        private const val GET_LOCATION_TIMEOUT = 30000L // 30 seconds
        private const val SHARED_DEFAULT_VALUE = 0L
        /**
         * 600000000 ms is about 6.9 days, the oldest fix still counted as recent.
         */
        private const val LOCATION_MAX_ELAPSED_TIME = 600000000L
        /**
         * With a floor of zero, any fix that reports an accuracy passes the accuracy test.
         */
        private const val LOCATION_MIN_ACCURACY = 0

        @Volatile
        private var INSTANCE: PlugPagGeoLocation? = null

        @JvmStatic
        fun getInstance(context: Context): PlugPagGeoLocation = synchronized(this) {
            INSTANCE ?: run {
                val locationManager =
                    context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val sharedPref = context.getSharedPreferences(
                    SHARED_NAME,
                    Context.MODE_PRIVATE
                )
                PlugPagGeoLocation(locationManager, sharedPref).also { INSTANCE = it }
            }
        }
    }

    private val _locationProviders = arrayOf(
        LocationManager.GPS_PROVIDER,
        LocationManager.NETWORK_PROVIDER,
        LocationManager.PASSIVE_PROVIDER
    )
    private var myHandler: Handler? = null

    // Timeout task that stops listening for location updates
    private val runnableTimeout: Runnable = Runnable {
            SmartLog.log("timeout")
            // Inside this lambda, this is the enclosing PlugPagGeoLocation, so the registered
            // listener is removed.
            locationManager.removeUpdates(this)
            isListening = false
            with(sharedPref.edit()) {
                // Storing the time on timeout also starts the 30-minute wait when no fix arrived.
                putLong(GET_LOCATION_LAST_DATE, Date().time)
                apply()
            }
        }

    // Flag to indicate whether currently listening for location updates
    private var isListening = false

    /**
     * Gets formatted current geolocation
     */
    fun getCoordinates(context: Context): Pair<Double, Double>? {
        if (!context.hasLocationPermissions()) {
            throw PlugPagMissingPermissionsException(listOf("localização"))
        }

        // Keeps provider order GPS, network, passive. Null or unacceptable fixes are dropped.
        val oldBestLocations = _locationProviders.mapNotNull { providerName ->
            locationManager.getLastKnownLocation(providerName).also { loc ->
                SmartLog.log("[$providerName]: $loc")
            }.let {
                if (it?.isAcceptable() == true) {
                    SmartLog.log("[$providerName]: acceptable")
                    it
                } else {
                    null
                }
            }
        }

        // If not listening and the last request is older than the interval, then turn on updates
        if (!isListening) {
            // A stored zero means no request has ever finished, so updates are requested at once.
            val lastGetLocationDate = sharedPref.getLong(
                GET_LOCATION_LAST_DATE,
                SHARED_DEFAULT_VALUE
            )
            val currentDate = Date().time
            val timeInMillis = currentDate - lastGetLocationDate

            if (lastGetLocationDate == SHARED_DEFAULT_VALUE || timeInMillis > GET_LOCATION_TIME_INTERVAL) {
                // The request runs later on the main thread, so this call still answers from
                // cached fixes only.
                getLocation(context)
            }
        }

        // Folding from null picks the fix with the smallest radius, for example GPS 20 m against
        // network 15 m gives network.
        val bestLocation = oldBestLocations.fold(null as Location?) { theBest, newcomer ->
            theBest.betterOf(newcomer)
        }

        // Null when no provider had an acceptable cached fix.
        return bestLocation?.run {
            Pair(latitude, longitude)
        }
    }

    // Method to choose between left hand side location and right hand side location
    private fun Location?.betterOf(rightHandSideLoc: Location?): Location? = when {
        this == null -> rightHandSideLoc
        rightHandSideLoc == null -> this
        // The smaller accuracy radius wins, and a tie keeps the earlier provider in GPS, network,
        // passive order.
        accuracy <= rightHandSideLoc.accuracy -> this
        accuracy > rightHandSideLoc.accuracy -> rightHandSideLoc
        else -> null
    }

    // Method to determine if a location is accurate or recent enough
    private fun Location.isAcceptable(): Boolean {
        val isAccurate = hasAccuracy() && accuracy >= LOCATION_MIN_ACCURACY
        // For example, a fix taken 7 days ago fails this test and must pass on accuracy instead.
        val isRecent = (System.currentTimeMillis() - LOCATION_MAX_ELAPSED_TIME) <=
            time
        // Either test alone is enough.
        return isAccurate || isRecent
    }

    // Method to request location updates
    fun getLocation(context: Context) {
        // The block runs on the main executor, so myLooper is the main looper and the handler is
        // bound to it.
        ContextCompat.getMainExecutor(context).execute {
            Looper.myLooper()?.let { looper ->
                if (myHandler == null) {
                    // The handler is created once and reused, so disableListener removes the
                    // timeout from the same handler it was posted to.
                    myHandler = Handler(looper)
                }
                myHandler?.let { handler ->
                    with(locationManager) {
                        requestLocationUpdates(
                            getBestProvider(Criteria(), true)
                                ?: LocationManager.GPS_PROVIDER,
                            0,
                            0f,
                            this@PlugPagGeoLocation
                        )
                    }
                    isListening = true
                    try {
                        handler.postDelayed(runnableTimeout,
                            GET_LOCATION_TIMEOUT
                        )
                    } catch (e: SecurityException) {
                        SmartLog.throwable(e)
                        SmartLog.log("Cannot perform operation. No permission.")
                    }
                }
            }
        }
    }

    // Method to stop listening for location updates and reset flags
    private fun disableListener() {
        locationManager.removeUpdates(this)
        isListening = false
        myHandler?.removeCallbacks(runnableTimeout)
        with(sharedPref.edit()) {
            putLong(GET_LOCATION_LAST_DATE, Date().time)
            apply()
        }
    }

    override fun onLocationChanged(location: Location) {
        try {
            // The delivered location is not kept. getCoordinates only reads fixes through
            // getLastKnownLocation.
            disableListener()
        } catch (e: SecurityException) {
            SmartLog.throwable(e)
            SmartLog.log("Cannot perform operation. No permission.")
        }
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        // Do nothing
    }

    override fun onProviderEnabled(provider: String) {
        // Do nothing
    }

    override fun onProviderDisabled(provider: String) {
        // Do nothing
    }
}
