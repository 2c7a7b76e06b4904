package com.galtatec.bridgepay.i18n

import android.content.Context
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * BridgePay dynamic i18n store. Fetches per-language packs on demand, persists each pack under
 * filesDir, and keeps an in-memory map so string resolution is sync + instant.
 */
object I18nStore {
    @Volatile private var dir: File? = null
    private val mem = ConcurrentHashMap<String, Map<String, String>>()
    private val versions = ConcurrentHashMap<String, String>()

    /** Load persisted packs into memory (no-op once initialised). */
    fun init(ctx: Context) {
        // A second call is ignored once the directory is set, so packs are read from disk only by
        // the first init.
        if (dir != null) return
        val d = File(ctx.filesDir, "i18n").also { runCatching { it.mkdirs() } }
        dir = d
        // A file that fails to parse is skipped and leaves no entry for its language; the other
        // packs still load.
        d.listFiles { f -> f.name.endsWith(".json") }?.forEach { f ->
            runCatching {
                val lang = f.name.removeSuffix(".json")
                val o = JSONObject(f.readText())
                versions[lang] = o.optString("version")
                mem[lang] = readStrings(o.optJSONObject("strings"))
            }
        }
    }

    /** Catalog lookup; null = no entry for the language/key, so caller falls back to the bundled string. */
    fun get(lang: String?, key: String?): String? =
        if (lang == null || key == null) null else mem[lang]?.get(key)

    fun hasAny(lang: String?): Boolean = lang != null && mem[lang]?.isNotEmpty() == true

    /** Fetch latest for `lang`, sending the cached version so an unchanged pack is skipped. */
    suspend fun fetch(lang: String) {
        // With no cached pack an empty version is sent, so the server returns the full pack. A
        // thrown call or a non-Ok result keeps the current pack.
        val r = runCatching { BridgePayApi.i18n(lang, versions[lang] ?: "") }.getOrNull()
            ?: return
        if (r !is ApiResult.Ok) return
        val p = r.data
        if (p.notModified) return
        // The new pack replaces the old map for the language as a whole, so keys dropped upstream
        // stop resolving.
        mem[lang] = p.strings
        versions[lang] = p.version
        persist(lang, p.version, p.strings)
    }

    private fun persist(lang: String, version: String, strings: Map<String, String>) {
        // Before init there is no directory, so the pack lives only in memory until the process
        // ends.
        val d = dir ?: return
        runCatching {
            val o = JSONObject().put("version", version)
            val s = JSONObject()
            for ((k, v) in strings) s.put(k, v)
            o.put("strings", s)
            File(d, "$lang.json").writeText(o.toString())
        }
    }

    private fun readStrings(s: JSONObject?): Map<String, String> {
        if (s == null) return emptyMap()
        val m = HashMap<String, String>(s.length())
        val it = s.keys()
        while (it.hasNext()) { val k = it.next(); m[k] = s.getString(k) }
        return m
    }
}
