package com.galtatec.bridgepay.data

/**
 * Plain value holder for a saved bill; equality compares every field, including id and color.
 */
data class SavedBill(
    val id: Int,
    val name: String,
    val paybill: String,
    val account: String,
    val amount: Double,
    val billerName: String,
    val color: Int
)
