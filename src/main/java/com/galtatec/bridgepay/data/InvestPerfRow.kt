package com.galtatec.bridgepay.data

/**
 * Plain value holder: equality, hashing and copy use month, interest and total.
 */
data class InvestPerfRow(
    val month: String,
    val interest: Double,
    val total: Double,
)
