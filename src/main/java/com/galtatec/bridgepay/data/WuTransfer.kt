package com.galtatec.bridgepay.data

/**
 * No currency field is carried; the amount is held in KES.
 */
data class WuTransfer(
    val id: Int,
    val mtcn: String,
    val sender: String,
    val origin: String,
    val amountKes: Double,
    val state: String,
)
