package com.galtatec.bridgepay.data

/**
 * A company event. [date] may be absent.
 */
data class MarketEvent(
    val id: Int, val kind: String, val company: String, val date: String?,
    val detail: String, val actionLabel: String,
)
