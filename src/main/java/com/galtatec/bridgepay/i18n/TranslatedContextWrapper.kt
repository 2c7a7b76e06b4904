package com.galtatec.bridgepay.i18n

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources

/**
 * A [ContextWrapper] whose resources translate at the [getString]-by-id level, so text resolved
 * through `context.resources` follows the runtime dynamic-i18n catalog.
 */
class TranslatedContextWrapper(base: Context) : ContextWrapper(base) {
    /**
     * Built on first use so the base context's resources are read only after attachment.
     */
    private val res: Resources by lazy { TranslatedResources(super.getResources()) }
    override fun getResources(): Resources = res
}
