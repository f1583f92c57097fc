/*
 * Keeps the device's latest coordinates and a one-line address in two BehaviorSubjects. init must
 * run first: it creates the fused location client and the geocoder, sets up the callback for
 * periodic fixes and emits the cached last location if there is one. Until init runs,
 * requestUpdateGps does nothing; after it, each fix goes to gps and is reverse geocoded into
 * address.
 */
package io.quatevia.lowcost.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

import io.reactivex.subjects.BehaviorSubject

import java.io.IOException

@SuppressLint("StaticFieldLeak")
/**
 * Tracks the current location of the user using the phone's provider
 * and controls the updating of the location using a request interval
 */
object GpsLocationTracker {
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private lateinit var locationCallback: LocationCallback
    private val locationRequest: LocationRequest = LocationRequest.create().apply {
        // Intervals are in milliseconds, so updates come about every 10 s and never faster than
        // every 5 s.
        interval = 10000
        fastestInterval = 5000
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    private var geoCoder: Geocoder? = null

    /**
     * The initial Gps(null, null) means a subscriber gets a value before any fix arrives.
     */
    val gps = BehaviorSubject.createDefault<Gps>(Gps(null, null))
    val address = BehaviorSubject.createDefault<String>("")

    /**
     * Returns true only after init has run.
     */
    fun isInitialized() = fusedLocationClient != null

    fun init(context: Context) {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        geoCoder = Geocoder(context)
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                locationResult?.let {
                    gps.onNext(Gps(it.lastLocation.latitude, it.lastLocation.longitude))
                    updateAddress(it.lastLocation.latitude, it.lastLocation.longitude)
                }
            }
        }

        // The cached location can be null, and then nothing is emitted until updates arrive.
        fusedLocationClient?.lastLocation?.addOnSuccessListener {
            it?.let {
                gps.onNext(Gps(it.latitude, it.longitude))
                updateAddress(it.latitude, it.longitude)
            }
        }
    }

    @Suppress("DEPRECATION")
    @SuppressLint("MissingPermission")
    fun requestUpdateGps() {
        fusedLocationClient?.requestLocationUpdates(
            locationRequest, locationCallback, null
        )
    }

    fun updateAddress(latitude: Double, longitude: Double) {
        try {
            // Asking for at most one result gives at most one emission, and an empty list leaves
            // address unchanged.
            geoCoder?.getFromLocation(latitude, longitude, 1)
                ?.forEach {
                    if (it.maxAddressLineIndex == -1) {
                        address.onNext("")
                    } else {
                        address.onNext(it.getAddressLine(0))
                    }
                }
        } catch (e: IOException) {
            // Without network or a geocoder backend the address stays as it was.
        }
    }
}
