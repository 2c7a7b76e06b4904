package com.galtatec.bridgepay.data

/**
 * amount and direction are separate fields, and nothing here ties amount's sign to direction.
 */
data class InvestStmtRow(
    val date: String,
    val type: String,
    val narrative: String,
    val amount: Double,
    val direction: String,
)
