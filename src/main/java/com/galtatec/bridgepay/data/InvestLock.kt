package com.galtatec.bridgepay.data

/**
 * A locked investment product; lockUntil is null when no end is given.
 */
data class InvestLock(
    val id: Int,
    val product: String,
    val balance: Double,
    val rate: Double,
    val lockUntil: String?,
)
