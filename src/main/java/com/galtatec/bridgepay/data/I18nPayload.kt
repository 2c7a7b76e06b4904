/*
 * Carries a version tag, a key-to-text string map and a notModified flag.
 */
package com.galtatec.bridgepay.data

data class I18nPayload(
    val version: String,
    val strings: Map<String, String>,
    val notModified: Boolean,
)
