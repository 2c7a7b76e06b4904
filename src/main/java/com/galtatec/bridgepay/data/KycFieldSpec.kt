/*
 * Plain holder for one field: its code, label, type, value and option pairs.
 */
package com.galtatec.bridgepay.data

import kotlin.Pair

data class KycFieldSpec(
    val code: String,
    val label: String,
    val type: String,
    val required: Boolean,
    val value: String,
    val options: List<Pair<String, String>>,
)
