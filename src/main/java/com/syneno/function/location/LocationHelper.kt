/*
 * Finds the device's most accurate last known location and turns it into a city or country name
 * through Geocoder. The LocationManager is fetched from the system on first need and cached in
 * locationManager, which findLastKnownLocation and hasLocationProvider share. Both name lookups go
 * through findLastKnownLocation. They return null when no location is known or a lookup throws,
 * and an empty string when Geocoder finds no address. locationListener forwards each reported
 * location to listener when one is set.
 */
package com.syneno.function.location

import android.annotation.SuppressLint
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import unnamed.AppHelper

/**
 * Calls that fail for lack of location permission throw, and the catch blocks below turn that into
 * null or false.
 */
@SuppressLint("MissingPermission")
object LocationHelper {

    /**
     * Null until the first lookup fetches the system service; kept afterwards.
     */
    private var locationManager: LocationManager? = null
    /**
     * Receives every location locationListener reports; while null, updates are dropped.
     */
    private var listener: LocationCallback? = null

    interface LocationCallback {
        fun onLocationFound(location: Location)
    }

    private var locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            listener?.onLocationFound(location)
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    private fun findLastKnownLocation(): Location? {
        return try {
            // Reuses the cached manager or looks it up and caches it; a missing service gives a
            // null result.
            val location = (locationManager ?: AppHelper.getContext().getSystemService("location") as? LocationManager)?.apply {
                if (locationManager == null) {
                    locationManager = this
                }
            }
            location?.let { manager ->
                val providers = manager.getProviders(true)
                val provider: String? = when {
                    providers.contains(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
                    providers.contains(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
                    else -> null
                }

                var bestLocation: Location? = null
                // Scans every enabled provider, skips those with no fix, and keeps the smallest
                // accuracy radius: a 20 m network fix loses to a 5 m GPS fix.
                for (p in providers) {
                    val l = manager.getLastKnownLocation(p) ?: continue
                    if (bestLocation == null || l.accuracy < bestLocation.accuracy) {
                        bestLocation = l
                    }
                }
                bestLocation
            }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * True when a manager exists and the last-known lookup on the preferred provider, GPS before
     * network, does not throw; the location it returns is not checked.
     */
    fun hasLocationProvider(): Boolean {
        return try {
            val location = (locationManager ?: AppHelper.getContext().getSystemService("location") as? LocationManager)?.apply {
                if (locationManager == null) {
                    locationManager = this
                }
            } ?: return false
            location.let { manager ->
                val providers = manager.getProviders(true)
                val provider: String? = when {
                    providers.contains(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
                    providers.contains(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
                    else -> null
                }
                manager.getLastKnownLocation(provider)
            }
            true
        } catch (e: Throwable) {
            false
        }
    }

    fun getCityName(): String? {
        return try {
            val lastKnownLocation = findLastKnownLocation() ?: return null
            // Asks for at most one address, so the loop below adds at most one locality.
            val list = Geocoder(AppHelper.getContext()).getFromLocation(lastKnownLocation.latitude, lastKnownLocation.longitude, 1)
            var city = ""
            // No address gives an empty string, kept apart from null, which means no location or a
            // failed lookup.
            if (list == null || list.isEmpty()) return city
            // A null locality adds nothing, so the result can still be empty.
            list.forEach { address ->
                city += address.locality ?: ""
            }
            city
        } catch (e: Exception) {
            null
        }
    }

    fun getCountryName(): String? {
        return try {
            val lastKnownLocation = findLastKnownLocation() ?: return null
            // Same flow as getCityName, reading the address's country name instead of its
            // locality.
            val list = Geocoder(AppHelper.getContext()).getFromLocation(lastKnownLocation.latitude, lastKnownLocation.longitude, 1)
            var country = ""
            if (list == null || list.isEmpty()) return country
            list.forEach { address ->
                country += address.countryName ?: ""
            }
            country
        } catch (e: Exception) {
            null
        }
    }
}
