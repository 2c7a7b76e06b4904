/*
 * Data class carrying recipient name and sub text, label-value String pair rows, Double amount and
 * fee, currency and cta text.
 */
package com.galtatec.bridgepay.ui.screens

import kotlin.Pair

data class ConfirmData(
    val recipientName: String,
    val recipientSub: String,
    val rows: List<Pair<String, String>>,
    val amount: Double,
    val fee: Double,
    val currency: String,
    val cta: String,
)
