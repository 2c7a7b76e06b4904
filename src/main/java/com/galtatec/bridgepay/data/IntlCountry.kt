package com.galtatec.bridgepay.data

// ─── Send Internationally ────────────────────────────────────────────────
data class IntlCountry(
    val iso2: String,
    val name: String,
    val dial: String,
    val currency: String,
    val currencyName: String,
    val flag: String,
    val rate: Double,
    val mobile: Boolean,
    val bank: Boolean,
)
