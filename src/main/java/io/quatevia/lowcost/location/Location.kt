package io.quatevia.lowcost.location

import io.quatevia.lowcost.Area
import io.quatevia.lowcost.Place

/**
 * A wrapper class that has the location's place, area and code in the respective member variables
 *
 * @property place The location's place
 * @property area The location's area
 * @property echoCode The location's ECHO code
 */
data class Location(
    val place: Place?,
    val area: Area?,
    val echoCode: String?
)
