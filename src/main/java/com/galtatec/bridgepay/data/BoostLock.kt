package com.galtatec.bridgepay.data

/** The wallet's locked-savings position, if any. */
data class BoostLock(
    val accountId: Int,
    val balance: Double,
    val rate: Double,
    val maturity: String?,
    val count: Int,
    val lockDays: Int,
)
