/*
 * Immutable area record whose data-class equality compares all five fields.
 */
package io.quatevia.lowcost

data class Area(
    val id:Int,
    val name:String,
    val lat:Double,
    val lng:Double,
    val tag:String
)
