package com.galtatec.bridgepay.ui

import android.content.Context
import android.os.LocaleList
import androidx.core.os.LocaleListCompat
import java.util.Locale

/**
 * In-app language selection. Uses the platform LocaleManager on API 33+ and AppCompat's
 * application locales otherwise.
 */
object LocaleManager {

    /** The language of the current app locale, falling back to the device language, then "en". */
    fun currentTag(context: Context): String {
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            val tags = context.getSystemService(android.app.LocaleManager::class.java)
                ?.applicationLocales
            // An empty platform list falls through to the AppCompat and system checks.
            if (tags != null && !tags.isEmpty) return tags[0]!!.language
        }
        val tags = androidx.appcompat.app.AppCompatDelegate.getApplicationLocales()
        if (!tags.isEmpty) return tags[0]?.language ?: "en"
        // Uses "en" when the default locale has no language.
        return Locale.getDefault().language.ifBlank { "en" } // follow system by default
    }

    /** Set the in-app language from a language tag. */
    fun set(context: Context, tag: String) {
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            val lm = context.getSystemService(android.app.LocaleManager::class.java)
            // An empty tag yields an empty list, which returns the app to the system language.
            lm?.applicationLocales = LocaleList.forLanguageTags(tag)
        } else {
            val list = LocaleListCompat.forLanguageTags(tag)
            androidx.appcompat.app.AppCompatDelegate.setApplicationLocales(list)
        }
    }
}
