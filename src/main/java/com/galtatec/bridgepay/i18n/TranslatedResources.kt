/*
 * Resolves string and text lookups by resource id from the I18nStore pack for the configuration's
 * first locale language, and uses the base resources when that pack has no such key. Each id is
 * turned into its resource entry name, which is the catalog key, and cached. The locale is read
 * again on every call.
 */
package com.galtatec.bridgepay.i18n

import android.content.res.Resources
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/** Resolves `getString(id)` / `getText(id)` through the dynamic i18n catalog (by resource entry name). */
class TranslatedResources(base: Resources) :
    Resources(base.assets, base.displayMetrics, base.configuration) {

    /**
     * Maps ids to entry names; failed lookups are not stored, so they are retried on each call.
     */
    private val idToKey = ConcurrentHashMap<Int, String>()

    private fun currentLocale(): Locale {
        val l = configuration.locales
        return if (!l.isEmpty) l[0] else Locale.getDefault()
    }

    private fun keyOf(id: Int): String? {
        idToKey[id]?.let { return it }
        val name = runCatching { getResourceEntryName(id) }.getOrNull()
        if (name != null) idToKey[id] = name
        return name
    }

    override fun getString(id: Int): String =
        I18nStore.get(currentLocale().language, keyOf(id)) ?: super.getString(id)

    override fun getString(id: Int, vararg formatArgs: Any?): String {
        val tpl = I18nStore.get(currentLocale().language, keyOf(id))
        // A catalog template is formatted with the current locale; the bundled fallback uses the
        // base formatting.
        return if (tpl != null) String.format(currentLocale(), tpl, *formatArgs)
        else super.getString(id, *formatArgs)
    }

    override fun getText(id: Int): CharSequence =
        I18nStore.get(currentLocale().language, keyOf(id)) ?: super.getText(id)

    /**
     * The catalog takes priority, and def is returned only if the base also lacks the id.
     */
    override fun getText(id: Int, def: CharSequence?): CharSequence =
        I18nStore.get(currentLocale().language, keyOf(id)) ?: super.getText(id, def)
}
