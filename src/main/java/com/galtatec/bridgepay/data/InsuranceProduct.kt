package com.galtatec.bridgepay.data

/** An insurance product. */
data class InsuranceProduct(
    val id: Int,
    val code: String,
    val name: String,
    val tier: String,
    val scope: String,
    val dailyBenefit: Double,
    val maxNights: Int,
    val funeralBenefit: Double,
    val premium: Double,
    val frequency: String,
    val waitingDays: Int,
    val description: String,
    val currency: String,
)
