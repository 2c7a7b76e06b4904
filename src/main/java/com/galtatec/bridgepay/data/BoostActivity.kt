package com.galtatec.bridgepay.data

/** A single activity entry: date, type, narrative, amount and direction. */
data class BoostActivity(val date: String, val type: String, val narrative: String, val amount: Double, val direction: String)
