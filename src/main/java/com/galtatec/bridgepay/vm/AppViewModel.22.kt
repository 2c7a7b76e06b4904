package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.Session
import kotlinx.coroutines.launch

/**
 * Single app-wide state holder.
 * Network and storage work runs in viewModelScope.
 */
class AppViewModel(app: Application) : AndroidViewModel(app) {

    private var briaLoaded = false

    private val session = Session(app)

    var token: String = ""


    fun loadRecentSearches() = viewModelScope.launch { setRecentSearches(session.recentSearches()) }

    fun addRecentSearch(q: String) {
        val t = q.trim()
        if (t.isBlank()) return
        // De-dupe (case-insensitive), newest first, cap at 8.
        val next = (listOf(t) + recentSearches.filterNot { it.equals(t, true) }).take(8)
        setRecentSearches(next)
        viewModelScope.launch { session.setRecentSearches(next) }
    }

    fun removeRecentSearch(q: String) {
        // This is an exact, case-sensitive match, unlike the de-dupe in addRecentSearch.
        val next = recentSearches.filterNot { it == q }
        setRecentSearches(next)
        viewModelScope.launch { session.setRecentSearches(next) }
    }

    fun clearRecentSearches() {
        setRecentSearches(emptyList())
        viewModelScope.launch { session.setRecentSearches(emptyList()) }
    }

    // ── Bria assistant chat ─────────────────────────────────────────────────────

    fun briaOpen() {
        if (briaLoaded) return
        viewModelScope.launch {
            when (val r = BridgePayApi.briaIntro(token)) {
                is ApiResult.Ok -> {
                    setBriaMessages(listOf(BriaMsg(false, r.data.greeting + "\n" + r.data.subtitle)))
                    setBriaSuggestions(r.data.suggestions)
                }
                is ApiResult.Err -> {
                    setBriaMessages(listOf(BriaMsg(false, rs(R.string.vm_bria_greeting_fallback))))
                    setBriaSuggestions(listOf(
                        rs(R.string.vm_bria_suggestion_balance),
                        rs(R.string.vm_bria_suggestion_send),
                        rs(R.string.vm_bria_suggestion_limits),
                    ))
                }
            }
            // This is set after either branch, so a failed intro still counts as loaded and the
            // fallback greeting is not fetched again on later opens.
            briaLoaded = true
        }
    }

    fun briaSend(text: String) {
        val q = text.trim()
        // While a reply is pending, further sends are dropped, so each answer follows its own
        // question.
        if (q.isEmpty() || briaTyping) return
        setBriaMessages(briaMessages + BriaMsg(true, q))
        setBriaSuggestions(emptyList())
        setBriaTyping(true)
        viewModelScope.launch {
            try {
                when (val r = BridgePayApi.briaAsk(token, q)) {
                    is ApiResult.Ok -> {
                        // briaMessages is read again after the await, so the reply is appended to
                        // the current list rather than the one from before the call.
                        setBriaMessages(briaMessages + BriaMsg(false, r.data.answer))
                        setBriaSuggestions(r.data.suggestions)
                    }
                    is ApiResult.Err -> setBriaMessages(briaMessages + BriaMsg(false, rs(R.string.vm_bria_unreachable)))
                }
            } catch (e: Exception) {
                setBriaMessages(briaMessages + BriaMsg(false, rs(R.string.vm_bria_unreachable)))
            } finally {
                // This also runs on Err and on exceptions, so sending is never left blocked.
                setBriaTyping(false)
            }
        }
    }
}
