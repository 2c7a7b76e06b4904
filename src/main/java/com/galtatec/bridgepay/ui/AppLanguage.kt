package com.galtatec.bridgepay.ui

/** One app language. */
data class AppLanguage(
    val tag: String,        // BCP-47 language tag
    val native: String,
    val english: String,
    val rtl: Boolean = false,
    /** true ⇒ the language is one of the bundled [APP_LANGUAGES]. */
    val bundled: Boolean = true,
)
