package com.galtatec.bridgepay.data

/**
 * Holds both a USD balance and a KES balance alongside the rate, so either figure can be shown
 * without recomputing. Theme, layout and image have defaults, so they may be omitted.
 */
data class GlobalCard(
    val id: Int,
    val brand: String,
    val pan: String,
    val cvv: String,
    val expiry: String,
    val balanceUsd: Double,
    val usdRate: Double,
    val state: String,
    val overdraft: Boolean,
    val balanceKes: Double,
    val theme: String = "emerald",
    val layout: String = "classic",
    val image: String = ""
)
