package com.galtatec.bridgepay.data

/**
 * Amount is a Double, so summing many categories can carry binary rounding error.
 */
data class SpendCategory(val category: String, val amount: Double)
