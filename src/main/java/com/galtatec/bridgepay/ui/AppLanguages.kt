package com.galtatec.bridgepay.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi

/** Live picker list, seeded with the bundled languages and replaced by the
 *  backend's list on refresh, with each entry flagged as bundled or not. */
object AppLanguages {
    var list by mutableStateOf(APP_LANGUAGES)
        private set

    suspend fun refresh() {
        // A thrown call ends refresh quietly, leaving the list unchanged.
        val r = runCatching { BridgePayApi.languages() }
            .getOrNull() ?: return
        // An error result or an empty list keeps the current list, so the picker never goes blank.
        if (r is ApiResult.Ok && r.data.isNotEmpty()) {
            val bundledTags = APP_LANGUAGES.map { it.tag }.toSet()
            // Backend entries get bundled recomputed by tag, so only tags in APP_LANGUAGES count
            // as bundled, whatever flag the backend sent.
            list = r.data.map { it.copy(bundled = it.tag in bundledTags) }
        }
    }
}
