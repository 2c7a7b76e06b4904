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

/** Languages whose strings ship in the app (res/values). */
val APP_LANGUAGES: List<AppLanguage> = listOf(AppLanguage("en", "English", "English"))
