package com.galtatec.bridgepay.data

/**
 * An insurance policy held by the user. [paidUntil] is null when no paid-until date is known.
 */
data class InsurancePolicy(
    val id: Int,
    val name: String,
    val product: String,
    val tier: String,
    val scope: String,
    val state: String,
    val inForce: Boolean,
    val premium: Double,
    val frequency: String,
    val dailyBenefit: Double,
    val maxNights: Int,
    val funeralBenefit: Double,
    val nightsUsed: Int,
    val paidUntil: String?,
    val beneficiaryName: String,
    val claimCount: Int,
    val currency: String,
)
