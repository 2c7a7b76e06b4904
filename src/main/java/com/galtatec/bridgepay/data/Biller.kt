package com.galtatec.bridgepay.data

/** A paybill / merchant the agent can pay to. */
data class Biller(val name: String, val shortCode: String, val accountLabel: String, val category: String, val color: Int)
