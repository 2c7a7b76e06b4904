/*
 * Shows a statement for the view model's selected day range inside a WebView, with a top bar for
 * going back, saving a PDF and sharing. The day count from vm.statementDays drives the title, the
 * loaded URL, the PDF export and the share payload, so all four describe the same range. A loading
 * flag starts true, is cleared by the WebView client when the page finishes, and controls the
 * centered spinner. The download and share helpers report back through callbacks, and snackbars
 * are shown from coroutines launched in the screen's scope.
 */
package com.galtatec.bridgepay.ui.screens

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.galtatec.bridgepay.vm.AppViewModel
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Read-only statement viewer: renders the statement page in a WebView, with top-bar actions to
 * download the statement as a PDF and to share it.
 */
@Composable
fun StatementViewScreen(vm: AppViewModel, nav: NavController) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read once per composition and passed to every action below, so the title, export and share
    // all use one range.
    val days = vm.statementDays
    // The yyyyMMdd pattern with Locale.US keeps the digits ASCII whatever the device locale. The
    // name is rebuilt on every recomposition, so it carries the date of the latest recomposition.
    val fileName = "PesaBridge-Statement-${SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())}.pdf"
    // Kept by remember across recompositions; starting at true shows the spinner before the first
    // page load completes.
    var loading by remember { mutableStateOf(true) }
    val appStrings = statementViewStrings()

    Scaffold(topBar = {
        TopAppBar(
            title = { Text(statementTitle(days)) },
            navigationIcon = {
                IconButton(onClick = { nav.popBackStack() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = appStrings.back)
                }
            },
            actions = {
                IconButton(onClick = { printPdf(ctx, vm, days, fileName,
                    onDownloaded = { uri -> scope.launch { snackbar(ctx,
                        savedLabel(appStrings.orders, fileName), openStatementAction(appStrings.orders, uri)) } },
                    onError = { m -> scope.launch { snackbar(ctx, m) } }) }) {
                    Icon(Icons.Default.FileDownload, contentDescription = appStrings.downloadPdf)
                }
                IconButton(onClick = { shareStatement(ctx, vm, days,
                    onSystemShare = { s -> ctx.startActivity(android.content.Intent.createChooser(s, appStrings.shareStatement)) },
                    onError = { m -> scope.launch { snackbar(ctx, m) } }) }) {
                    Icon(Icons.Default.Share, contentDescription = appStrings.shareStatement)
                }
            },
        )
    }) { inner ->
        Box(Modifier.fillMaxSize().padding(inner), contentAlignment = Alignment.TopStart) {
            // The factory runs only when the view is first created, so loadUrl is issued once; a
            // later change to days does not reload the page.
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { c ->
                    val wv = WebView(c)
                    wv.settings.javaScriptEnabled = false
                    wv.settings.loadWithOverviewMode = true
                    wv.settings.useWideViewPort = true
                    // Pinch zoom stays available; only the on-screen zoom buttons are hidden.
                    wv.settings.builtInZoomControls = true
                    wv.settings.displayZoomControls = false
                    wv.webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView?, url: String?) {
                            super.onPageFinished(view, url)
                            // Writing this Compose state triggers recomposition, which removes the
                            // spinner; repeated calls, such as after a redirect, just set false
                            // again.
                            loading = false
                        }
                    }
                    wv.loadUrl(vm.statementUrl(days))
                    wv
                },
            )
            if (loading) CircularProgressIndicator(Modifier.align(Alignment.Center))
        }
    }
}
