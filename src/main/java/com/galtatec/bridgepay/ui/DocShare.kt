package com.galtatec.bridgepay.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Download a PDF URL into a cache file (under "docs") that the app can open and share itself.
 * Redirects are followed manually. Returns null if every attempt fails or the result isn't a PDF.
 */
suspend fun downloadPdfToCache(ctx: Context, url: String, filename: String): File? = withContext(Dispatchers.IO) {
    val dir = File(ctx.cacheDir, "docs").apply { mkdirs() }
    // Files with the same name overwrite each other, and each attempt rewrites this file from the
    // start.
    val out = File(dir, filename)
    // Up to 3 attempts, pausing a little longer after each failed one.
    repeat(3) { attempt ->
        try {
            val ok = fetchTo(url, out)
            if (ok && out.looksLikePdf()) return@withContext out
        } catch (_: Exception) { /* retry */ }
        // Backoff is 600, 1200 and then 1800 ms, including after the final failed attempt.
        try { Thread.sleep(600L * (attempt + 1)) } catch (_: Exception) {}
    }
    null
}

// At least 800 bytes and starting with the "%PDF-" magic.
private fun File.looksLikePdf(): Boolean = try {
    // Files under 800 bytes, or with a short first read, fail the check and count as a failed
    // attempt.
    length() >= 800 && inputStream().use { val h = ByteArray(5); it.read(h); String(h) == "%PDF-" }
} catch (_: Exception) { false }

private fun fetchTo(startUrl: String, out: File): Boolean {
    var url = startUrl
    // At most 6 requests, so at most 5 redirects are followed. A sixth redirect response returns
    // false.
    repeat(6) {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 60000; conn.readTimeout = 60000
        // Location is resolved against the current URL, so relative redirects work. A redirect
        // with no Location returns false.
        conn.requestMethod = "GET"; conn.instanceFollowRedirects = false
        conn.setRequestProperty("Accept", "application/pdf")
        conn.setRequestProperty("User-Agent", "PesaBridge-Android")
        try {
            when (conn.responseCode) {
                in 300..399 -> url = URL(URL(url), conn.getHeaderField("Location") ?: return false).toString()
                in 200..299 -> { conn.inputStream.use { i -> out.outputStream().use { o -> i.copyTo(o) } }; return true }
                else -> return false
            }
        } finally { conn.disconnect() }
    }
    return false
}

/** Share a locally-cached PDF file via the system share sheet (WhatsApp, Drive, email…). */
fun sharePdfFile(ctx: Context, file: File, title: String = "Share") {
    // The authority must match a FileProvider declared for this package whose paths cover
    // cache/docs. Otherwise getUriForFile throws.
    val uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", file)
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "application/pdf"
        putExtra(Intent.EXTRA_STREAM, uri)
        // Without this grant the receiving app cannot read the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // NEW_TASK lets this start from a non-Activity context.
    ctx.startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/**
 * Save a PDF to the device's Downloads folder via the system DownloadManager (shows a notification
 * with the file; the user can open it from Downloads / the manager). Returns false if it couldn't queue.
 */
fun downloadPdfToDevice(ctx: Context, url: String, filename: String): Boolean = try {
    val req = android.app.DownloadManager.Request(Uri.parse(url)).apply {
        setTitle(filename)
        setMimeType("application/pdf")
        setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, filename)
    }
    (ctx.getSystemService(Context.DOWNLOAD_SERVICE) as android.app.DownloadManager).enqueue(req)
    // True only means the request was queued, not that the file downloaded.
    true
} catch (_: Exception) { false }
