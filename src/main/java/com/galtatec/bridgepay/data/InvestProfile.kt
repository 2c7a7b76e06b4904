package com.galtatec.bridgepay.data

/**
 * tncAccepted is a bare flag, and nothing here validates the contact fields.
 */
data class InvestProfile(
    val nokName: String,
    val nokPhone: String,
    val email: String,
    val tncAccepted: Boolean,
)
