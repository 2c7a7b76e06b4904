/*
 * Shows the transaction currently selected in the view model, with actions to share it, open its
 * receipt or report it. TxnDetailScreen reads vm.selectedTxn and the wallet currency, then renders
 * the signed amount, a status label from stateText and the TxnDetailContent card. Sharing builds a
 * plain-text message with receiptText, and the receipt button hands the transaction to the receipt
 * route through vm.lastReceipt. Reporting opens a dialog whose reason and note go to vm.reportTxn,
 * which is given a callback that closes the dialog and pops back.
 */
package com.galtatec.bridgepay.ui.screens

import android.content.Intent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.ui.BpDialog
import com.galtatec.bridgepay.ui.formatMoney
import com.galtatec.bridgepay.vm.AppViewModel

// ---------- Transaction detail ----------

private val REASONS = listOf(
    "error" to R.string.txn_reason_error,
    "duplicate" to R.string.txn_reason_duplicate,
    "fraud" to R.string.txn_reason_fraud,
    "customer_request" to R.string.txn_reason_customer_request,
    "dispute" to R.string.txn_reason_dispute,
)

@Composable
fun TxnDetailScreen(vm: AppViewModel, nav: NavController) {
    val ctx = LocalContext.current
    val t = vm.selectedTxn
    // Falls back to "KES" when no wallet is loaded, so amounts still format.
    val cur = vm.wallet?.currency ?: "KES"
    // Held outside the scaffold content because the report dialog is composed after the scaffold,
    // not inside it.
    var showReport by remember { mutableStateOf(false) }

    MoneyScaffold(stringResource(R.string.txn_title), nav) {
        // Returns from the scaffold content lambda, so none of the detail UI or buttons render
        // without a selected transaction.
        if (t == null) { Text(stringResource(R.string.txn_none_selected)); return@MoneyScaffold }
        // Any direction other than "in" is treated as outgoing and shown with "- " in the plain
        // background colour.
        val incoming = t.direction == "in"
        // A blank counterparty falls back to the capitalised type, e.g. type "airtime" gives
        // "Airtime".
        val who = t.counterparty.ifBlank { t.type.replaceFirstChar { c -> c.uppercase() } }
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Text((if (incoming) "+ " else "- ") + formatMoney(t.amount, cur),
                color = if (incoming) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onBackground,
                fontSize = 30.sp, fontWeight = FontWeight.Black)
            Text(stateText(t.state), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        }
        Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surface,
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)) {
            TxnDetailContent(t, incoming, who, cur)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedButton({
                val share = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    // The display name is passed as the receipt's recipient line.
                    putExtra(Intent.EXTRA_TEXT, receiptText(who, t.type, t.amount, t.fee, t.total, t.code, t.date, cur))
                }
                ctx.startActivity(Intent.createChooser(share, "Share receipt"))
            }, modifier = Modifier.weight(1f)) { shareLabel() }
            // lastReceipt is set before navigating so the "receipt" route finds this transaction
            // when it composes.
            OutlinedButton({ vm.lastReceipt = t; nav.navigate("receipt") }, modifier = Modifier.weight(1f)) { receiptLabel() }
        }
        // Any state besides "reversed" and "failed", including "pending" and blank, can be
        // reported; a failed transaction shows neither the button nor a notice.
        if (t.state != "reversed" && t.state != "failed") {
            OutlinedButton({ showReport = true }, Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error)) { reportLabel() }
        } else if (t.state == "reversed") {
            Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.errorContainer) { reversedNotice() }
        }
    }

    // Checking t again keeps the dialog from composing when the selection is cleared while it is
    // open.
    if (showReport && t != null) {
        // Remembered inside the condition, so this state is dropped when the dialog leaves
        // composition and reopening starts again at "error" with an empty note.
        var reason by remember { mutableStateOf("error") }
        var note by remember { mutableStateOf("") }
        BpDialog(
            onDismiss = { showReport = false },
            title = { reportTitle() },
            content = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.txn_report_prompt), fontSize = 13.sp)
                    // The first value of each pair is the string sent as the reason; the second is
                    // only the label resource.
                    REASONS.forEach { (k, lbl) ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(selected = reason == k, onClick = { reason = k })
                            Text(stringResource(lbl), fontSize = 13.sp)
                        }
                    }
                    OutlinedTextField(note, { note = it }, modifier = Modifier.fillMaxWidth(), label = { noteLabel() })
                }
            },
            confirm = { TextButton({ vm.reportTxn(t.code, reason, note) { showReport = false; nav.popBackStack() } }) { confirmReportLabel() } },
            dismiss = { TextButton({ showReport = false }) { cancelLabel() } },
        )
    }
}

@Composable
internal fun Detail(label: String, value: String, bold: Boolean = false) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        Text(value, fontWeight = if (bold) FontWeight.Bold else FontWeight.SemiBold, fontSize = 13.sp)
    }
}

/**
 * A blank state counts as successful; unknown values are shown capitalised, e.g. "processing"
 * becomes "Processing".
 */
internal fun stateText(s: String) = when (s) {
    "completed", "" -> "Successful"; "failed" -> "Failed"; "pending" -> "Pending"
    "reversed" -> "Reversed"; else -> s.replaceFirstChar { it.uppercase() }
}

/**
 * All three amounts use the same currency that the screen displays, and the date string is
 * included as given.
 */
private fun receiptText(to: String, type: String, amount: Double, fee: Double, total: Double, code: String, date: String, cur: String) =
    "PesaBridge receipt\n$type to $to\nAmount: ${formatMoney(amount, cur)}\nFee: ${formatMoney(fee, cur)}\nTotal: ${formatMoney(total, cur)}\nRef: $code\nDate: $date"
