package com.galtatec.bridgepay.data

/**
 * Quote for sending amountKes abroad; receiveAmount and fee come with it, not computed here.
 */
data class IntlQuote(
    val currency: String,
    val currencyName: String,
    val country: String,
    val flag: String,
    val rate: Double,
    val amountKes: Double,
    val receiveAmount: Double,
    val fee: Double,
)
