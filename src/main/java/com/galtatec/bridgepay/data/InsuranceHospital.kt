package com.galtatec.bridgepay.data

/** A hospital listed for insurance cover. */
data class InsuranceHospital(
    val id: Int,
    val name: String,
    val county: String,
    val town: String,
    val phone: String,
    val level: String,
)
