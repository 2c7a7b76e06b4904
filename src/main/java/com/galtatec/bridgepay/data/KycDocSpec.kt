/*
 * Plain holder for a document's code, label, required and uploaded flags.
 */
package com.galtatec.bridgepay.data

data class KycDocSpec(
    val code: String,
    val label: String,
    val required: Boolean,
    val uploaded: Boolean,
)
