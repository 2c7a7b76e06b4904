package com.galtatec.bridgepay.data

/**
 * A plan offered in the given category; price is a plain number, and speed and period are
 * free-form text.
 */
data class InternetPlan(
    val id: Int,
    val category: String,
    val name: String,
    val speed: String,
    val price: Double,
    val period: String,
    val description: String,
    val routerIncluded: Boolean,
)
