/*
 * Immutable place record whose data-class equality and copy use all six fields.
 */
package io.quatevia.lowcost

data class Place (
        val name:String,
        val placeName:String,
        val alnozoId:Long,
        val tags:String,
        val floor:Int,
        val category:String)
