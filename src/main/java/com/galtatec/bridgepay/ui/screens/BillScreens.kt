package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.ui.BpField
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.vm.AppViewModel

/** Bill manager: popular billers, my saved bills and frequents, with one search over the open tab. */
@Composable
fun BillManagerScreen(vm: AppViewModel, nav: NavController) {
    // Keyed on Unit, this runs each time the screen enters composition, including a return from
    // create or pay, so the lists reload then.
    LaunchedEffect(Unit) { vm.loadBillManager() }
    // Kept across a trip to create or pay a bill and back.
    var tab by rememberSaveable { mutableStateOf(0) }
    var query by rememberSaveable { mutableStateOf("") }
    // Search uses the trimmed text, so a query of only spaces counts as empty and shows every row.
    val q = query.trim()
    // With no query every row is a hit; otherwise one field containing the query, ignoring case,
    // is enough. For example, "88" matches short code "888880".
    fun hit(vararg s: String) = q.isEmpty() || s.any { it.contains(q, ignoreCase = true) }
    // All three tabs share this. A null label falls back to the generic account-number text; My
    // bills and Frequents always pass null.
    val pay = { paybill: String, name: String, account: String, amount: Double, label: String? ->
        vm.openBillPay(paybill, name, account, amount, label ?: vm.rs(R.string.vm_account_number))
        nav.open("billpay")
    }

    MoneyScaffold(stringResource(R.string.bill_manager_title), nav) {
        BpField(query, { query = it }, stringResource(R.string.bill_search_placeholder))
        SegmentedTabs(
            listOf(stringResource(R.string.bill_tab_popular), stringResource(R.string.bill_tab_my_bills), stringResource(R.string.bill_tab_frequents)),
            tab, { tab = it },
        )
        when (tab) {
            0 -> {
                val list = vm.billers.filter { hit(it.name, it.shortCode, it.category) }
                // On this tab an empty list with no query shows no message at all; only a search
                // miss gets one.
                if (list.isEmpty() && q.isNotEmpty()) BillEmpty(R.string.bill_empty_search_title, R.string.bill_empty_search_body)
                // Popular billers pass a blank account and a 0.0 amount, and a zero amount leaves
                // the pay screen's amount field empty.
                list.forEach { b ->
                    BillRow(b.name, stringResource(R.string.bill_paybill_no, b.shortCode), b.color) { pay(b.shortCode, b.name, "", 0.0, b.accountLabel) }
                }
            }
            1 -> {
                PrimaryButton(stringResource(R.string.bill_create_cta)) { nav.open("createbill") }
                val list = vm.savedBills.filter { hit(it.name, it.billerName, it.paybill, it.account) }
                when {
                    // The no-saved-bills message is checked before the search miss, so with no
                    // saved bills the search text makes no difference.
                    vm.savedBills.isEmpty() -> BillEmpty(R.string.bill_empty_my_title, R.string.bill_empty_my_body)
                    list.isEmpty() -> BillEmpty(R.string.bill_empty_search_title, R.string.bill_empty_search_body)
                }
                // Only saved bills carry a delete action and their stored amount. The pay target
                // gets the biller's name, not the bill's own name.
                list.forEach { b ->
                    BillRow(b.name, "${b.billerName} · ${stringResource(R.string.bill_acc_suffix, b.account)}", b.color,
                        onDelete = { vm.deleteBill(b.id) }) { pay(b.paybill, b.billerName, b.account, b.amount, null) }
                }
            }
            else -> {
                val list = vm.frequentBills.filter { hit(it.name, it.paybill, it.account) }
                when {
                    vm.frequentBills.isEmpty() -> BillEmpty(R.string.bill_empty_freq_title, R.string.bill_empty_freq_body)
                    list.isEmpty() -> BillEmpty(R.string.bill_empty_search_title, R.string.bill_empty_search_body)
                }
                // Frequents pass a 0.0 amount, so the pay screen opens with the amount field
                // empty.
                list.forEach { b ->
                    BillRow(b.name, stringResource(R.string.bill_acc_suffix, b.account), b.color) { pay(b.paybill, b.name, b.account, 0.0, null) }
                }
            }
        }
    }
}

@Composable
private fun BillEmpty(title: Int, body: Int) {
    Column(Modifier.fillMaxWidth().padding(vertical = 24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(stringResource(title), fontWeight = FontWeight.Bold)
        Text(stringResource(body), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
    }
}

/** One biller or bill: initials in its colour, name and detail; an optional delete action. */
@Composable
private fun BillRow(name: String, sub: String, color: Int, onDelete: (() -> Unit)? = null, onClick: () -> Unit) {
    // A colour of 0 falls back to Teal; any other value is taken as a packed ARGB Int, so fully
    // transparent black can never be chosen.
    val tint = if (color == 0) Teal else Color(color)
    Surface(onClick = onClick, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // The circle uses the tint at 15% alpha behind initials drawn in the full tint.
            Box(Modifier.size(40.dp).background(tint.copy(alpha = 0.15f), CircleShape), contentAlignment = Alignment.Center) {
                Text(avatarInitials(name), color = tint, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(name, fontWeight = FontWeight.SemiBold)
                Text(sub, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            }
            if (onDelete != null) TextButton(onClick = onDelete) { Text(stringResource(R.string.bill_delete), color = Down) }
        }
    }
}

/** Saves a bill (name, pay bill number, account, usual amount) to My bills. */
@Composable
fun CreateBillScreen(vm: AppViewModel, nav: NavController) {
    var name by remember { mutableStateOf("") }
    var paybill by remember { mutableStateOf("") }
    var account by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    MoneyScaffold(stringResource(R.string.bill_create_title), nav) {
        BpField(name, { name = it }, stringResource(R.string.bill_field_name_label))
        // The pay bill number keeps digits only, while the account keeps any text.
        BpField(paybill, { paybill = it.filter(Char::isDigit) }, stringResource(R.string.bill_field_paybill_label), KeyboardType.Number)
        BpField(account, { account = it }, stringResource(R.string.bill_field_account_label))
        BpField(amount, { amount = it.filter { c -> c.isDigit() || c == '.' } }, stringResource(R.string.bill_amount_label), KeyboardType.Decimal)
        // An amount is not required, so empty saves as 0.0. The button stays disabled while busy,
        // so a second tap cannot start another create.
        PrimaryButton(stringResource(R.string.bill_create_cta), enabled = name.isNotBlank() && paybill.isNotBlank() && account.isNotBlank() && !vm.busy,
            loading = vm.busy) {
            // The screen pops only through this callback, so it stays open unless createBill
            // invokes it.
            vm.createBill(name, paybill, account, amount.toDoubleOrNull() ?: 0.0) { nav.popBackStack() }
        }
    }
}

/** Pays the bill that openBillPay filled in: confirm with the tariff's cost, then the PIN. */
@Composable
fun BillPayScreen(vm: AppViewModel, nav: NavController) {
    // This is seeded once; later changes to billAccount do not reach the field while the screen
    // stays composed.
    var account by remember { mutableStateOf(vm.billAccount) }
    // An amount of 0 or less shows as empty. Otherwise it shows whole units, rounded: 1500.75
    // shows as "1501".
    var amount by remember { mutableStateOf(if (vm.billAmount > 0) "%.0f".format(vm.billAmount) else "") }
    // Without a wallet, the currency falls back to KES.
    val cur = vm.wallet?.currency ?: "KES"
    TxnFlow(
        title = stringResource(R.string.bill_pay_title), nav = nav, vm = vm,
        canContinue = account.isNotBlank() && (amount.toDoubleOrNull() ?: 0.0) > 0,
        confirm = {
            val amt = amount.toDouble()
            ConfirmData(vm.billName, vm.rs(R.string.bill_paybill_no, vm.billPaybill), listOf(vm.billAccountLabel to account),
                amt, vm.quote("paybill", amt), cur, vm.rs(R.string.action_pay))
        },
        onPin = { pin -> vm.payBill(pin, vm.billPaybill, account.trim(), amount.toDouble()) {} },
    ) {
        Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
            Column(Modifier.padding(14.dp)) {
                Text(vm.billName, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.bill_paybill_no, vm.billPaybill), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        BpField(account, { account = it }, vm.billAccountLabel)
        BpField(amount, { amount = it.filter { c -> c.isDigit() || c == '.' } }, stringResource(R.string.bill_enter_amount), KeyboardType.Decimal)
        // With no wallet, the balance shows as 0.0 in the fallback currency.
        Text(stringResource(R.string.bill_balance, money(vm.wallet?.balance ?: 0.0, cur)), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
    }
}
