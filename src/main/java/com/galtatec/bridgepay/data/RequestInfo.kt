package com.galtatec.bridgepay.data

/** A money request with its direction, counterparty and state. */
data class RequestInfo(
    val id: Int, val direction: String, val amount: Double,
    val counterparty: String, val narrative: String, val state: String
)
