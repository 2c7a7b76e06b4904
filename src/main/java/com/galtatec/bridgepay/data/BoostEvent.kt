package com.galtatec.bridgepay.data

/** One Boost activity event. */
data class BoostEvent(
    val id: Int,
    val kind: String,
    val label: String,
    val amount: Double,
    val fee: Double,
    val date: String,
    val settled: Boolean,
)
