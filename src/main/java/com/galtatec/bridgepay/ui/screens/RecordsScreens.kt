/*
 * Compose screens for the transaction history, the statement of a chosen period with its export
 * options, and spending by category, plus plain helpers that fetch the statement PDF and hand it
 * on as a content URI or a share intent. Each screen reads its data from AppViewModel fields and
 * starts the matching load from a LaunchedEffect, so the lists fill in after the first frame.
 * Tapping a row stores the transaction in vm.selectedTxn before navigating to "txndetail", and
 * that order lets the detail screen find it. The PDF helpers download in the view model's scope
 * and report only through their callbacks.
 */
package com.galtatec.bridgepay.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.OpenInNew
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.GppGood
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.TxnInfo
import com.galtatec.bridgepay.ui.BpDialog
import com.galtatec.bridgepay.ui.BpField
import com.galtatec.bridgepay.ui.BpKeypadDialog
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.ui.downloadPdfToCache
import com.galtatec.bridgepay.vm.AppViewModel
import kotlinx.coroutines.launch

// ---------- History ----------

/** One transaction: who, when, and the amount signed by its direction; tapping opens its detail. */
@Composable
internal fun RecordRow(t: TxnInfo, cur: String, onClick: () -> Unit) {
    // Only the exact value "in" counts as incoming; any other direction, including an empty one,
    // is shown as money out.
    val incoming = t.direction == "in"
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // A blank counterparty falls back to the type with its first letter capitalised, e.g.
            // "airtime" becomes "Airtime".
            Text(t.counterparty.ifBlank { t.type.replaceFirstChar { it.uppercase() } }, fontWeight = FontWeight.SemiBold)
            Text("${t.date} · ${t.code}", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Incoming rows show the amount, outgoing rows the total, so the sign and figure differ by
        // direction: in of 100 shows "+ " and money(100), out with total 105 shows "- " and
        // money(105).
        Text((if (incoming) "+ " else "- ") + money(if (incoming) t.amount else t.total, cur),
            color = if (incoming) Up else MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
    }
}

/** All transactions, filtered by direction (all, in, out) and by a search over name, code, type and note. */
@Composable
fun HistoryScreen(vm: AppViewModel, nav: NavController) {
    // Tab index in the order of the labels below: 0 shows all, 1 money in, 2 money out.
    var filter by remember { mutableStateOf(0) }
    var q by remember { mutableStateOf("") }
    // Falls back to "KES" while the wallet is not loaded yet.
    val cur = vm.wallet?.currency ?: "KES"
    // Keyed on Unit, so the history is fetched once each time this screen enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) { vm.loadHistory() }
    MoneyScaffold(stringResource(R.string.misc_care_transactions), nav) {
        SegmentedTabs(listOf(stringResource(R.string.more_filter_all), stringResource(R.string.more_money_in),
            stringResource(R.string.more_money_out)), filter) { filter = it }
        BpField(q, { q = it }, stringResource(R.string.more_search_statement), KeyboardType.Text)
        // Recomputed on every recomposition. With filter 1 the test keeps direction "in"; with
        // filter 2 both sides must be false, so it keeps every other direction. The query is
        // trimmed and matched case-insensitively against five fields, so " abc " finds code
        // "ABC123"; a blank query keeps every row.
        val rows = vm.history.filter { t ->
            (filter == 0 || (filter == 1) == (t.direction == "in")) &&
                (q.isBlank() || listOf(t.counterparty, t.code, t.type, t.narrative, t.counterpartyRef).any { it.contains(q.trim(), true) })
        }
        when {
            // The empty-history case is checked first so "no transactions" is shown instead of "no
            // matches" when there is nothing to filter.
            vm.history.isEmpty() -> Text(stringResource(R.string.more_no_transactions), color = MaterialTheme.colorScheme.onSurfaceVariant)
            rows.isEmpty() -> Text(stringResource(R.string.more_no_matches), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // selectedTxn must be set before navigating, since the detail route has no argument
        // carrying the transaction.
        rows.forEach { t -> RecordRow(t, cur) { vm.selectedTxn = t; nav.open("txndetail") }; HorizontalDivider() }
    }
}

// ---------- Transaction detail labels ----------

@Composable internal fun shareLabel() = Text(stringResource(R.string.txn_share))
@Composable internal fun receiptLabel() = Text(stringResource(R.string.txn_receipt))
@Composable internal fun reportLabel() = Text(stringResource(R.string.txn_report_reverse))
@Composable internal fun reversedNotice() = Text(stringResource(R.string.txn_was_reversed), Modifier.padding(12.dp), fontSize = 13.sp)
@Composable internal fun reportTitle() = Text(stringResource(R.string.txn_report_title))
@Composable internal fun noteLabel() = Text(stringResource(R.string.txn_add_details))
@Composable internal fun confirmReportLabel() = Text(stringResource(R.string.txn_submit))
@Composable internal fun cancelLabel() = Text(stringResource(R.string.txn_cancel))

// ---------- Statement ----------

private val PERIODS = listOf(7, 30, 90, 180)

/** The statement of the chosen period: totals and rows, and the export sheet (open in app, email, verify). */
@Composable
fun StatementScreen(vm: AppViewModel, nav: NavController) {
    // The period lives in the view model, not in remember, so it survives leaving this screen; the
    // chips write it back there.
    val days = vm.statementDays
    val cur = vm.wallet?.currency ?: "KES"
    var sheet by remember { mutableStateOf(false) }
    var emailing by remember { mutableStateOf(false) }
    // Keyed on days, so each chip change reloads the statement for the new period.
    LaunchedEffect(days) { vm.loadStatement(days) }
    MoneyScaffold(stringResource(R.string.more_statement), nav) {
        Text(stringResource(R.string.more_statement_period), fontWeight = FontWeight.SemiBold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            PERIODS.forEach { d ->
                FilterChip(selected = d == days, onClick = { vm.statementDays = d },
                    label = { Text(stringResource(R.string.more_days_chip, d)) })
            }
        }
        val rows = vm.statementRows
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Both totals sum the total field, splitting rows the same way as RecordRow: "in"
            // against everything else. Rows in 100 and 50 with one out of 30 give 150 in and 30
            // out; no rows give zero for both.
            Total(stringResource(R.string.more_money_in), money(rows.filter { it.direction == "in" }.sumOf { it.total }, cur), Modifier.weight(1f))
            Total(stringResource(R.string.more_money_out), money(rows.filter { it.direction != "in" }.sumOf { it.total }, cur), Modifier.weight(1f))
        }
        // Only opens the export sheet; each choice in it decides what happens next.
        PrimaryButton(stringResource(R.string.more_export_statement)) { sheet = true }
        if (rows.isEmpty()) Text(stringResource(R.string.more_no_transactions), color = MaterialTheme.colorScheme.onSurfaceVariant)
        rows.forEach { t -> RecordRow(t, cur) { vm.selectedTxn = t; nav.open("txndetail") }; HorizontalDivider() }
    }
    // The dialog's single button is cancel; the actual choices are the three rows, and each closes
    // the sheet before acting so it is never left open behind the next screen or dialog.
    if (sheet) BpDialog(
        onDismiss = { sheet = false },
        title = { Text(stringResource(R.string.more_export_statement_title)) },
        confirm = { TextButton({ sheet = false }) { Text(stringResource(R.string.more_cancel)) } },
    ) {
        Column {
            Text(stringResource(R.string.more_statement_sheet_sub, days), fontSize = 13.sp)
            NavRow(Icons.AutoMirrored.Outlined.OpenInNew, stringResource(R.string.more_open_in_app), stringResource(R.string.more_open_in_app_sub)) {
                sheet = false; nav.open("statementview")
            }
            NavRow(Icons.Outlined.Email, stringResource(R.string.more_send_to_email), stringResource(R.string.more_send_to_email_sub)) {
                // Closes the sheet and opens the email dialog in one step, so the two never show
                // together.
                sheet = false; emailing = true
            }
            NavRow(Icons.Outlined.GppGood, stringResource(R.string.more_verify_statement), stringResource(R.string.more_verify_statement_sub)) {
                sheet = false; nav.open("verifystatement")
            }
        }
    }
    if (emailing) {
        // Remembered inside the branch, so the address is dropped when the dialog closes and each
        // opening starts empty. Send stays disabled for a blank address, the address is trimmed
        // before sending, and the dialog closes only when emailStatement calls back.
        var email by remember { mutableStateOf("") }
        // Drawn in the window: the address field types there like the screen's own fields.
        BpKeypadDialog(
            onDismiss = { emailing = false },
            title = { Text(stringResource(R.string.more_email_statement)) },
            confirm = { TextButton({ vm.emailStatement(days, email.trim()) { emailing = false } }, enabled = email.isNotBlank()) {
                Text(stringResource(R.string.more_send_to_email)) } },
            dismiss = { TextButton({ emailing = false }) { Text(stringResource(R.string.more_cancel)) } },
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.more_email_statement_sub), fontSize = 13.sp)
                BpField(email, { email = it }, stringResource(R.string.more_email_address), KeyboardType.Email)
            }
        }
    }
}

@Composable
private fun Total(label: String, value: String, modifier: Modifier) {
    // Card showing one label above its bold value; the caller's modifier sets its width share in
    // the row.
    Surface(modifier, shape = RoundedCornerShape(14.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
        Column(Modifier.padding(12.dp)) {
            Text(label, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(value, fontWeight = FontWeight.Bold)
        }
    }
}

// ---------- Statement viewer helpers ----------

/** "Statement · last 30 days". */
@Composable
internal fun statementTitle(days: Int): String =
    stringResource(R.string.stmtview_title) + " · " + stringResource(R.string.stmtview_last_days, days)

/** The saved-file message's words. */
internal class StatementOrders(val saved: String)

/** The statement viewer's words, read once per composition so its click handlers can use them. */
internal class StatementViewStrings(val back: String, val downloadPdf: String, val shareStatement: String, val orders: StatementOrders)

/**
 * stringResource can be called only in composition, so the words are read here and carried as
 * plain strings into click handlers and coroutines.
 */
@Composable
internal fun statementViewStrings() = StatementViewStrings(
    stringResource(R.string.stmtview_back), stringResource(R.string.stmtview_download),
    stringResource(R.string.stmtview_share), StatementOrders(stringResource(R.string.stmtview_saved)),
)

/**
 * Fills the saved message's format placeholder with the file name via String.format.
 */
internal fun savedLabel(orders: StatementOrders, fileName: String) = orders.saved.format(fileName)

/** Opens the saved statement [uri] in a PDF viewer. */
internal fun openStatementAction(orders: StatementOrders, uri: Uri): (Context) -> Unit = { ctx ->
    val view = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    runCatching { ctx.startActivity(Intent.createChooser(view, orders.saved.format(uri.lastPathSegment ?: ""))) }
}

/** Shows [msg] in the app's snackbar (the activity's view model), then runs [action], if any. */
internal suspend fun snackbar(ctx: Context, msg: String, action: ((Context) -> Unit)? = null) {
    (ctx as? ComponentActivity)?.let { ViewModelProvider(it)[AppViewModel::class.java].setSnackbar(msg) }
    // The snackbar is set only when ctx is a ComponentActivity, fetching the activity-scoped
    // AppViewModel; the action still runs afterwards with the same context either way, and a null
    // action is skipped.
    action?.invoke(ctx)
}

/**
 * Downloads the server's statement of the given days into the cache under fileName; a null result
 * means the download failed, as both callers treat it.
 */
private suspend fun statementFile(ctx: Context, vm: AppViewModel, days: Int, fileName: String) =
    downloadPdfToCache(ctx, vm.statementPdfUrl(days), fileName)

/**
 * The authority packageName + ".fileprovider" has to match a FileProvider declared for the app, or
 * getUriForFile throws.
 */
private fun uriOf(ctx: Context, file: java.io.File): Uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", file)

/** Downloads the statement PDF of [days] days (rendered by the server) into the app's documents. */
internal fun printPdf(ctx: Context, vm: AppViewModel, days: Int, fileName: String,
                      onDownloaded: (Uri) -> Unit, onError: (String) -> Unit) {
    // Runs in the view model's scope so the download outlives the calling composable and stops
    // when the view model is cleared.
    vm.viewModelScope.launch {
        val f = statementFile(ctx, vm, days, fileName)
        // A failed download reports the localized error instead; a success hands over a content
        // URI rather than the raw file.
        if (f == null) onError(vm.rs(R.string.vm_could_not_load_statement)) else onDownloaded(uriOf(ctx, f))
    }
}

/** Downloads the statement PDF and hands a share intent for it to [onSystemShare]. */
internal fun shareStatement(ctx: Context, vm: AppViewModel, days: Int, onSystemShare: (Intent) -> Unit, onError: (String) -> Unit) {
    // Same download path as printPdf, but with a fixed name per period, e.g. 30 days gives
    // "PesaBridge-Statement-30d.pdf".
    vm.viewModelScope.launch {
        val f = statementFile(ctx, vm, days, "PesaBridge-Statement-${days}d.pdf")
            ?: return@launch onError(vm.rs(R.string.vm_could_not_load_statement))
        // Only builds the share intent with the stream and a read grant; the caller decides how to
        // launch it.
        onSystemShare(Intent(Intent.ACTION_SEND).setType("application/pdf")
            .putExtra(Intent.EXTRA_STREAM, uriOf(ctx, f)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }
}

// ---------- Spend ----------

/** Money out over the last 7, 30 or 90 days: the total and each category's share. */
@Composable
fun MySpendScreen(vm: AppViewModel, nav: NavController) {
    // Unlike the statement period this one is local, so it is back to 30 each time the screen
    // opens.
    var days by remember { mutableStateOf(30) }
    val cur = vm.wallet?.currency ?: "KES"
    // Reloads the total and categories whenever a chip changes days.
    LaunchedEffect(days) { vm.loadSpend(days) }
    MoneyScaffold(stringResource(R.string.grow_my_spend), nav) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf(7, 30, 90).forEach { d ->
                FilterChip(selected = d == days, onClick = { days = d }, label = { Text(stringResource(R.string.more_days_chip, d)) })
            }
        }
        Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = Teal) {
            Column(Modifier.padding(18.dp)) {
                Text(stringResource(R.string.grow_total_spent), color = androidx.compose.ui.graphics.Color.White)
                Text(money(vm.spendTotal, cur), color = androidx.compose.ui.graphics.Color.White, fontSize = 26.sp, fontWeight = FontWeight.Black)
            }
        }
        // The empty message shows only when there are no categories at all; the total card is
        // drawn regardless.
        if (vm.spendCategories.isEmpty()) Text(stringResource(R.string.grow_no_spending), color = MaterialTheme.colorScheme.onSurfaceVariant)
        vm.spendCategories.forEach { c ->
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(Modifier.fillMaxWidth()) {
                    Text(c.category, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                    Text(money(c.amount, cur))
                }
                // Each bar is the category's share of the total, e.g. 250 of 1000 gives 0.25; a
                // zero total gives an empty bar instead of dividing by zero.
                LinearProgressIndicator(progress = { if (vm.spendTotal > 0) (c.amount / vm.spendTotal).toFloat() else 0f },
                    modifier = Modifier.fillMaxWidth())
            }
        }
    }
}
