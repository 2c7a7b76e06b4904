package com.galtatec.bridgepay.data

/**
 * One card transaction; date and direction stay as raw strings with no parsing or checking.
 */
data class CardTxn(val code: String, val amount: Double, val narrative: String, val date: String, val direction: String)
