package com.galtatec.bridgepay.data

/** Boost line state for one wallet. */
data class BoostStatus(
    val enrolled: Boolean,
    val limit: Double,
    val outstanding: Double,
    val available: Double,
    val dueAmount: Double,
    val dueDate: String?,
    val drawnSince: String?,
    val dailyFeeRate: Double,
    val termDays: Int,
    val minLimit: Double,
    val maxLimit: Double,
    val lastRefresh: String?,
    val canRefresh: Boolean,
    val repaidCycles: Int,
    val currency: String,
)
