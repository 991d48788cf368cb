/*
 * Small checks on the app's runtime state: whether either location permission is granted, built on
 * one shared permission test, and whether the Wi-Fi link has finished association.
 */
package br.com.obnelia.pagseguro.plugpag.extension

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import androidx.core.content.ContextCompat

/**
 * True only for PERMISSION_GRANTED; any other answer, including denial, gives false.
 */
internal fun Context.hasPermission(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/**
 * Either coarse or fine location is enough.
 */
internal fun Context.hasLocationPermissions(): Boolean =
    hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ||
        hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)

/**
 * Connected once the supplicant has completed the association.
 */
internal fun WifiInfo.getConnected(): Boolean = supplicantState == SupplicantState.COMPLETED
