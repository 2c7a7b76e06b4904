package com.galtatec.bridgepay.data

/** One row of the points ledger. */
data class PointsEntry(
    val id: Int,
    val kind: String,
    val label: String,
    val points: Int,
    val direction: String,
    val date: String
)
