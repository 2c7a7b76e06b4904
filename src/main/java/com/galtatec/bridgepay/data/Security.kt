package com.galtatec.bridgepay.data

/**
 * Plain value holder for a listed security; watched defaults to false when not supplied.
 */
data class Security(
    val id: Int,
    val ticker: String,
    val name: String,
    val sector: String,
    val price: Double,
    val prevClose: Double,
    val changePct: Double,
    val volume: Double,
    val turnover: Double,
    val color: Int,
    val watched: Boolean = false
)
