package io.quatevia.lowcost.location

/**
 * A wrapper class that has latitude and longitude values
 *
 * @property latitude Latitude which could be null
 * @property longitude Longitude which could be null
 */
data class Gps(
    val latitude: Double?,
    val longitude: Double?
)
