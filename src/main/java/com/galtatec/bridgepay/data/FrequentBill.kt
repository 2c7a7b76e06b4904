package com.galtatec.bridgepay.data

/**
 * Frequently paid bill, holding a use count and a color Int.
 */
data class FrequentBill(
    val name: String, val paybill: String, val account: String,
    val count: Int, val color: Int
)
