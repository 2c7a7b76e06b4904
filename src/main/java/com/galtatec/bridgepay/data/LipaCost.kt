package com.galtatec.bridgepay.data

/**
 * Plain value holder; nothing here checks that total equals amount plus fee.
 */
data class LipaCost(
    val name: String,
    val kindLabel: String,
    val shortCode: String,
    val amount: Double,
    val fee: Double,
    val total: Double,
)
