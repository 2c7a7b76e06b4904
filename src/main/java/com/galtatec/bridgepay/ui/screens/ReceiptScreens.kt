package com.galtatec.bridgepay.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.TxnInfo
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.ui.downloadPdfToCache
import com.galtatec.bridgepay.ui.formatMoney
import com.galtatec.bridgepay.ui.sharePdfFile
import com.galtatec.bridgepay.vm.AppViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.net.URL

/** The favourite kind a transaction of [type] can be saved as, or null. */
private fun favKindOf(type: String) = when (type) {
    "send", "buygoods", "paybill", "airtime" -> type
    else -> null
}

/** Back to home, dropping the payment screens. */
private fun NavController.home() { if (!popBackStack("transact", false)) popBackStack() }

/** The lines of a transaction as text, for sharing. */
private fun shareText(t: TxnInfo, cur: String) =
    "${t.code}: ${formatMoney(t.amount, cur)} ${if (t.direction == "in") "from" else "to"} ${t.counterparty} ${t.counterpartyRef}".trim() +
        "\n${formatMoney(t.fee, cur)} fee, ${formatMoney(t.total, cur)} total. ${t.date}".trimEnd()

private fun shareTextIntent(ctx: Context, text: String) {
    ctx.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** After a payment: what was paid to whom, the cost, and the next steps (favourite, receipt, share, reversal, done). */
@Composable
fun SuccessScreen(vm: AppViewModel, nav: NavController) {
    val ctx = LocalContext.current
    val t = vm.lastReceipt
    val cur = vm.wallet?.currency ?: "KES"
    Column(Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.size(72.dp).background(Up, CircleShape), contentAlignment = Alignment.Center) {
            Text("✓", color = Color.White, fontSize = 36.sp, fontWeight = FontWeight.Bold)
        }
        Text(stringResource(R.string.misc_transaction_successful), fontSize = 20.sp, fontWeight = FontWeight.Bold)
        if (t != null) {
            Text(formatMoney(t.amount, cur), fontSize = 28.sp, fontWeight = FontWeight.Black)
            InfoRow(stringResource(if (t.direction == "in") R.string.misc_received_from else R.string.misc_paid_to),
                listOf(t.counterparty, t.counterpartyRef).filter { it.isNotBlank() }.joinToString(" · "))
            InfoRow(stringResource(R.string.misc_transaction_cost), formatMoney(t.fee, cur))
            if (t.code.isNotBlank()) InfoRow(stringResource(R.string.misc_id_label), t.code)
            HorizontalDivider()
            val kind = favKindOf(t.type)
            if (kind != null && t.counterpartyRef.isNotBlank() && !vm.isFavourite(kind, t.counterpartyRef)) {
                OutlinedButton(onClick = {
                    vm.openAddFavourite(kind, t.counterpartyRef, t.counterparty.take(22)); nav.open("addfav")
                }, Modifier.fillMaxWidth()) { Text(stringResource(R.string.misc_add_to_favourites)) }
            }
            if (t.code.isNotBlank()) {
                OutlinedButton(onClick = { nav.open("receipt") }, Modifier.fillMaxWidth()) { Text(stringResource(R.string.misc_download_receipt)) }
            }
            OutlinedButton(onClick = { shareTextIntent(ctx, shareText(t, cur)) }, Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.misc_share_details))
            }
            if (t.type == "send" && t.code.isNotBlank() && !vm.isReversalRequested(t.code)) {
                TextButton(onClick = { nav.open("reverse") }) { Text(stringResource(R.string.misc_reverse_transaction), color = Down) }
            }
        }
        PrimaryButton(stringResource(R.string.misc_done)) { nav.home() }
    }
}

/** The server's receipt of the last transaction, its PDF downloaded to share, and the code to copy. */
@Composable
fun ReceiptScreen(vm: AppViewModel, nav: NavController) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val t = vm.lastReceipt
    val code = t?.code.orEmpty()
    // null while loading, empty when the server has no receipt.
    var lines by remember { mutableStateOf<List<String>?>(null) }
    var pdf by remember { mutableStateOf<File?>(null) }
    var downloading by remember { mutableStateOf(false) }
    LaunchedEffect(code) {
        lines = withContext(Dispatchers.IO) {
            runCatching {
                Regex("<p>(.*?)</p>").findAll(URL(vm.receiptUrl(code)).readText()).map {
                    it.groupValues[1].replace("&lt;", "<").replace("&amp;", "&")
                }.toList()
            }.getOrDefault(emptyList())
        }
    }
    MoneyScaffold(stringResource(R.string.misc_receipt), nav) {
        when {
            lines == null -> Text(stringResource(R.string.misc_receipt_processing))
            lines!!.isEmpty() -> Text(stringResource(R.string.misc_receipt_details_unavailable))
            else -> lines!!.forEach { Text(it) }
        }
        if (pdf != null) Text(stringResource(R.string.misc_receipt_ready), color = Up, fontWeight = FontWeight.SemiBold)
        PrimaryButton(stringResource(R.string.misc_download), enabled = code.isNotBlank(), loading = downloading) {
            downloading = true
            scope.launch {
                pdf = downloadPdfToCache(ctx, vm.receiptPdfUrl(code), "receipt-$code.pdf")
                downloading = false
                if (pdf == null) vm.setSnackbar(vm.rs(R.string.misc_receipt_details_unavailable))
            }
        }
        pdf?.let { f ->
            OutlinedButton(onClick = { sharePdfFile(ctx, f, vm.rs(R.string.misc_share)) }, Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.misc_share))
            }
        }
        OutlinedButton(onClick = {
            (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("code", code))
            vm.setSnackbar(code)
        }, Modifier.fillMaxWidth(), enabled = code.isNotBlank()) { Text(stringResource(R.string.misc_copy)) }
        TextButton(onClick = { nav.popBackStack() }) { Text(stringResource(R.string.misc_close)) }
    }
}

/** Ask for the last transfer to be reversed, once per transaction code. */
@Composable
fun ReverseScreen(vm: AppViewModel, nav: NavController) {
    val t = vm.lastReceipt
    val code = t?.code.orEmpty()
    // Reason codes as the transaction report takes them.
    val reasons = listOf("error" to R.string.txn_reason_error, "duplicate" to R.string.txn_reason_duplicate,
        "customer_request" to R.string.txn_reason_customer_request)
    var reason by remember { mutableStateOf<String?>(null) }
    var sent by remember { mutableStateOf(false) }
    MoneyScaffold(stringResource(R.string.reverse_title), nav) {
        if (t != null) {
            InfoRow(stringResource(R.string.misc_paid_to), t.counterparty)
            InfoRow(stringResource(R.string.misc_id_label), code)
        }
        if (sent || vm.isReversalRequested(code)) {
            Text(stringResource(if (sent) R.string.reverse_request_sent else R.string.reverse_request_submitted), fontWeight = FontWeight.SemiBold)
            PrimaryButton(stringResource(R.string.reverse_done)) { nav.home() }
            return@MoneyScaffold
        }
        Text(stringResource(R.string.reverse_choose_reason), fontWeight = FontWeight.SemiBold)
        reasons.forEach { (r, label) ->
            Row(Modifier.fillMaxWidth().selectable(reason == r, onClick = { reason = r }), verticalAlignment = Alignment.CenterVertically) {
                RadioButton(reason == r, onClick = { reason = r })
                Text(stringResource(label))
            }
        }
        PrimaryButton(stringResource(R.string.reverse_title), enabled = reason != null && code.isNotBlank() && !vm.busy, loading = vm.busy) {
            vm.requestReversal(code, reason!!) { sent = true }
        }
    }
}
