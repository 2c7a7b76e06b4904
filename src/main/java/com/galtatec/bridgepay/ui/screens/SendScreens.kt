package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Contacts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.Favourite
import com.galtatec.bridgepay.ui.BpDialog
import com.galtatec.bridgepay.ui.BpField
import com.galtatec.bridgepay.ui.BpKeypadDialog
import com.galtatec.bridgepay.ui.BpKeypadField
import com.galtatec.bridgepay.ui.BpKeypadKind
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.ui.formatMoney
import com.galtatec.bridgepay.vm.AppViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** A payment screen: top bar with the screen's own [back] button, scrolling [content], and a [bottom] action. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PayScaffold(
    title: String,
    back: @Composable () -> Unit,
    bottom: @Composable () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    // The scaffold padding includes the bottom bar's height, so the scroll area ends above the
    // action.
    Scaffold(topBar = { TopAppBar(title = { Text(title, fontWeight = FontWeight.Bold) }, navigationIcon = back) },
        bottomBar = bottom) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).padding(horizontal = 16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp)) { content() }
    }
}

/** The favourites row of a payment screen: the "Add" tile, then each favourite (tap picks it, long-press removes it). */
@Composable
internal fun FavRow(
    favs: List<Favourite>,
    add: @Composable LazyItemScope.() -> Unit,
    pick: (Favourite) -> () -> Unit,
    remove: (Favourite) -> () -> Unit,
) {
    Text(stringResource(R.string.money_favourites), fontWeight = FontWeight.SemiBold)
    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The add tile is always first, so the row is never empty even with no favourites.
        item { add() }
        // pick and remove are called during composition, once per tile, to build that tile's
        // handlers.
        items(favs) { f -> FavTile(f.name, f.ref, onClick = pick(f), onLongClick = remove(f)) }
    }
}

/** Asks before removing the favourite held in [state]. */
@Composable
internal fun RemoveFavDialog(vm: AppViewModel, state: MutableState<Favourite?>) {
    // With no pending favourite nothing is drawn.
    val f = state.value ?: return
    // Every exit sets the state back to null, which closes the dialog. Only confirm deletes, by
    // type and ref.
    BpDialog(
        onDismiss = { state.value = null },
        title = { Text(stringResource(R.string.money_remove_favourite)) },
        confirm = { TextButton(onClick = { vm.deleteFavourite(f.type, f.ref); state.value = null }) { Text(stringResource(R.string.money_remove)) } },
        dismiss = { TextButton(onClick = { state.value = null }) { Text(stringResource(R.string.money_cancel)) } },
    ) { Text(stringResource(R.string.money_remove_favourite_confirm, f.name)) }
}

/** A phone-number field on the in-app keypad with a contacts button. */
@Composable
internal fun PhoneField(value: String, onChange: (String) -> Unit, nav: NavController, label: String) {
    // Keeps only digits and '+': "+254 712-345" becomes "+254712345".
    BpKeypadField(value, { v -> onChange(v.filter { it.isDigit() || it == '+' }) }, label, BpKeypadKind.PHONE,
        trailing = {
            IconButton(onClick = { nav.open("contacts") }) {
                Icon(Icons.Outlined.Contacts, stringResource(R.string.money_pick_from_contacts))
            }
        })
}

/** The name registered to [msisdn], looked up once the number is complete. */
@Composable
internal fun ResolvedName(vm: AppViewModel, msisdn: String, into: MutableState<String>) {
    // Keyed on msisdn. Each change cancels a lookup still running and starts again.
    LaunchedEffect(msisdn) {
        // Cleared first so a name never stays beside a number it was not looked up for.
        into.value = ""
        // 12 characters counts as a complete number. If the number changes within 300 ms, this
        // effect is cancelled before the lookup is made.
        if (msisdn.length >= 12) { delay(300); into.value = vm.lookupName("msisdn", msisdn) }
    }
    // Nothing is shown until a non-blank name comes back.
    if (into.value.isNotBlank()) Text(into.value, color = Up, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
}

/** "Balance KES 25,000.00" under an amount field. */
@Composable
internal fun BalanceLine(vm: AppViewModel) {
    // With no wallet loaded, no balance line is drawn.
    val w = vm.wallet ?: return
    Text(stringResource(R.string.money_balance_line, formatMoney(w.available, w.currency)), fontSize = 12.sp,
        color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * The payment PIN, typed on the in-app keypad: like [PinDialog], but its field is the target of
 * the app's keypad host ([BpKeypadField]), as in the charge prompt.
 */
@Composable
internal fun PayPinDialog(open: Boolean, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // While closed, the remembered pin leaves composition, so each opening starts with an empty
    // PIN.
    if (!open) return
    var pin by remember { mutableStateOf("") }
    BpKeypadDialog(
        onDismiss = onDismiss,
        title = { Text(stringResource(R.string.mflow_enter_pin)) },
        confirm = { TextButton(enabled = pin.length == 4, onClick = { onConfirm(pin) }) { Text(stringResource(R.string.mflow_confirm_button)) } },
        dismiss = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.mflow_back)) } },
    ) {
        // Digits only, at most 4. Confirm is enabled only at exactly 4.
        BpKeypadField(pin, { v -> pin = v.filter(Char::isDigit).take(4) }, stringResource(R.string.mflow_enter_pin), BpKeypadKind.NUMBER,
            field = { ro, _ ->
                OutlinedTextField(pin, { v -> pin = v.filter(Char::isDigit).take(4) }, Modifier.fillMaxWidth(), readOnly = ro, singleLine = true,
                    label = { Text(stringResource(R.string.mflow_enter_pin)) }, visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword))
            })
    }
}

/** Confirm sheet of [confirm], then the PIN, which goes to [onPin]. */
@Composable
internal fun ConfirmAndPin(confirm: MutableState<ConfirmData?>, onPin: (String) -> Unit) {
    var askPin by remember { mutableStateOf(false) }
    // Both choices clear confirm and close the sheet. Confirming also opens the PIN dialog.
    confirm.value?.let { d -> ConfirmSheet(d, onBack = { confirm.value = null }, onConfirm = { confirm.value = null; askPin = true }) }
    // askPin is cleared before onPin runs, so the dialog closes whatever onPin does.
    PayPinDialog(open = askPin, onDismiss = { askPin = false }, onConfirm = { pin -> askPin = false; onPin(pin) })
}

/**
 * Send money to a wallet: favourites row, phone (typed, from contacts or a favourite), the
 * recipient's name, amount, an option to add the withdrawal charge, a note; confirm and PIN.
 */
@Composable
fun SendScreen(vm: AppViewModel, nav: NavController) {
    val scope = rememberCoroutineScope()
    val cur = vm.wallet?.currency ?: "KES"
    // Seeded from a destination another screen handed over. The effect below then clears it on the
    // view model.
    val phone = remember { mutableStateOf(vm.sendDest) }
    val resolvedName = remember { mutableStateOf("") }
    // Read once. remember keeps the typed amount across recompositions.
    var amount by remember { mutableStateOf(scannedAmount(vm)) }
    var note by remember { mutableStateOf("") }
    val addWithdraw = remember { mutableStateOf(false) }
    val withdrawFee = remember { mutableStateOf(0.0) }
    val sendAmount = remember { mutableStateOf(0.0) }
    val preparing = remember { mutableStateOf(false) }
    val confirm = remember { mutableStateOf<ConfirmData?>(null) }
    val removeFav = remember { mutableStateOf<Favourite?>(null) }
    // Runs once on entry. The local state already holds the handed-over destination and amount, so
    // clearing them here means a later visit starts blank.
    LaunchedEffect(Unit) { vm.sendDest = ""; vm.sendDestName = ""; vm.scanAmount = 0.0; vm.loadFavourites() }
    // A contact picked on the contacts screen fills the field and is then cleared, so it is
    // applied once.
    LaunchedEffect(vm.contactPicked) { vm.contactPicked?.let { phone.value = it; vm.contactPicked = null } }
    val msisdn = normalizeMsisdn(phone.value)
    // Empty or unparseable text such as "1.2.3" counts as 0, which keeps continue disabled.
    val amt = amount.toDoubleOrNull() ?: 0.0
    // Requotes whenever the amount or the toggle changes. With the toggle off or a zero amount the
    // charge is 0.
    LaunchedEffect(amt, addWithdraw.value) {
        // The withdrawal charge is quoted on the typed amount alone.
        withdrawFee.value = if (addWithdraw.value && amt > 0) vm.quote("withdraw", amt) else 0.0
    }
    // Continue needs a number of at least 12 characters and a positive amount, and neither a
    // prepare nor the view model may be busy.
    PayScaffold(stringResource(R.string.money_send_money), back = { SendBackButton(nav)() }, bottom = {
        PrimaryButton(stringResource(R.string.money_continue), Modifier.fillMaxWidth().padding(20.dp),
            enabled = msisdn.length >= 12 && amt > 0 && !preparing.value && !vm.busy, loading = preparing.value || vm.busy) {
            // Launched in the screen's scope, so leaving the screen cancels the prepare.
            scope.launch {
                // false marks this as a wallet send, not a Biz Pocket send.
                SendPrepareConfirm(false, amt, vm, vm.wallet?.available ?: 0.0, cur, msisdn, preparing,
                    resolvedName, addWithdraw, withdrawFee, sendAmount, confirm)(this)
            }
        }
    }) {
        // Uses kind "send" for both the list and the add tile, so new favourites show up in this
        // row.
        FavRow(vm.favouritesFor("send"), add = { SendAddFavouriteTile(vm, "send", nav)(this) },
            pick = { SendPickFavourite(it, phone) },
            remove = { SendRemoveFavourite(it, removeFav) })
        PhoneField(phone.value, { phone.value = it }, nav, stringResource(R.string.money_phone_number))
        ResolvedName(vm, msisdn, resolvedName)
        BpKeypadField(amount, { v -> amount = v.filter { it.isDigit() || it == '.' } }, stringResource(R.string.money_amount), BpKeypadKind.DECIMAL)
        BalanceLine(vm)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.money_add_withdraw_charges), fontWeight = FontWeight.SemiBold)
                // The charge line appears only once a positive quote has come back.
                if (withdrawFee.value > 0) Text("+ " + formatMoney(withdrawFee.value, cur), fontSize = 12.sp)
            }
            Switch(addWithdraw.value, { addWithdraw.value = it })
        }
        // The note is capped at 60 characters.
        BpField(note, { note = it.take(60) }, stringResource(R.string.money_note_optional))
        TextButton(onClick = { nav.open("sendmany") }) { Text(stringResource(R.string.money_send_to_many)) }
    }
    RemoveFavDialog(vm, removeFav)
    // Sends sendAmount, which is the typed amount plus any withdrawal charge as fixed at confirm.
    // The completion callback does nothing.
    ConfirmAndPin(confirm) { pin -> vm.send(pin, msisdn, sendAmount.value, note) {} }
}

/** Send to many, step one: up to five recipients by phone, contacts, QR or favourites. */
@Composable
fun SendToManyScreen(vm: AppViewModel, nav: NavController) {
    val scope = rememberCoroutineScope()
    val phone = remember { mutableStateOf("") }
    var active by remember { mutableStateOf(false) }
    // Adds the typed number after a name lookup. The field is cleared only when the add succeeds.
    val addByPhone: () -> Unit = {
        val m = normalizeMsisdn(phone.value)
        if (m.length < 12) vm.setSnackbar(vm.rs(R.string.money_enter_phone_number))
        else scope.launch {
            val err = vm.stmAdd(m, vm.lookupName("msisdn", m))
            // stmAdd returns an error message, which is empty on success.
            if (err.isNotEmpty()) vm.setSnackbar(err) else phone.value = ""
        }
    }
    LaunchedEffect(Unit) { vm.loadFavourites() }
    LaunchedEffect(vm.contactPicked) {
        // A picked contact is added straight away, not just placed in the field.
        vm.contactPicked?.let { c -> vm.contactPicked = null; phone.value = c; addByPhone() }
    }
    // Keyed on active, so losing focus adds a number still left in the field.
    LaunchedEffect(active) { SendToManyAddPendingPhone(active, addByPhone, phone)(this) }
    PayScaffold(stringResource(R.string.sendmany_title), back = { SendToManyBackButton(nav)() },
        bottom = { SendToManyContinueButton(vm.stmRecipients, nav)() }) {
        // The custom field copies its focus into active, which drives the pending add above.
        BpKeypadField(phone.value, { v -> phone.value = v.filter { it.isDigit() || it == '+' } },
            stringResource(R.string.sendmany_enter_phone_number), BpKeypadKind.PHONE,
            trailing = { SendToManyContactsScanButtons(nav, { nav.open("scanpay") })(this) },
            field = { ro, focused ->
                LaunchedEffect(focused) { active = focused }
                OutlinedTextField(phone.value, { v -> phone.value = v.filter { it.isDigit() || it == '+' } }, Modifier.fillMaxWidth(),
                    readOnly = ro, singleLine = true, label = { Text(stringResource(R.string.sendmany_enter_phone_number)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), shape = RoundedCornerShape(12.dp))
            })
        TextButton(onClick = addByPhone) { Text(stringResource(R.string.sendmany_add)) }
        val favs = vm.favouritesFor("send")
        // The heading and the row are hidden when there are no favourites.
        if (favs.isNotEmpty()) {
            Text(stringResource(R.string.sendmany_favourites), fontWeight = FontWeight.SemiBold)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // A tap adds the favourite with its saved name and makes no lookup.
                items(favs) { f -> FavTile(f.name, f.ref, onClick = { vm.stmAdd(f.ref, f.name).let { if (it.isNotEmpty()) vm.setSnackbar(it) } }) }
            }
        }
        vm.stmRecipients.forEach { r ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // A blank name shows the number in its place.
                    Text(r.name.ifBlank { r.msisdn }, fontWeight = FontWeight.SemiBold)
                    Text(r.msisdn, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                TextButton(onClick = { vm.stmRemove(r.msisdn) }) { Text(stringResource(R.string.sendmany_remove)) }
            }
        }
    }
}

/** Send to many, step two: one amount for all or one each, the total against the balance; PIN; send. */
@Composable
fun SendToManyAmountsScreen(vm: AppViewModel, nav: NavController) {
    val cur = vm.wallet?.currency ?: "KES"
    val recipients = vm.stmRecipients
    var same by remember { mutableStateOf(true) }
    val sameAmountState = remember { mutableStateOf("") }
    // Holds per-recipient amounts as text keyed by msisdn. They are kept while switching modes.
    val amounts = remember { mutableStateMapOf<String, String>() }
    var askPin by remember { mutableStateOf(false) }
    fun clean(v: String) = v.filter { it.isDigit() || it == '.' }
    // Each recipient gets the shared amount or its own. A missing or unparseable value counts as
    // 0. Example: three recipients at "500" give a total of 1500.
    val entries = recipients.map { it.msisdn to ((if (same) sameAmountState.value else amounts[it.msisdn])?.toDoubleOrNull() ?: 0.0) }
    val total = entries.sumOf { it.second }
    val available = vm.wallet?.available ?: 0.0
    // Send needs at least one recipient, every amount above 0 and a total within the balance. No
    // fee is added to the total in this check.
    PayScaffold(stringResource(R.string.sendmany_title), back = { SendToManyBackButton(nav)() }, bottom = {
        PrimaryButton(stringResource(R.string.sendmany_send), Modifier.fillMaxWidth().padding(20.dp),
            enabled = entries.isNotEmpty() && entries.all { it.second > 0 } && total <= available && !vm.busy, loading = vm.busy) {
            askPin = true
        }
    }) {
        Text(stringResource(R.string.sendmany_send_to_count, recipients.size), fontWeight = FontWeight.SemiBold)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.sendmany_same_amount), fontWeight = FontWeight.SemiBold)
                Text(stringResource(R.string.sendmany_set_one_amount), fontSize = 12.sp)
            }
            // Switching keeps both sets of values. It only chooses which one is read.
            Switch(same, { same = it })
        }
        if (same) {
            val setSameAmount: (String) -> Unit = { sameAmountState.value = clean(it) }
            BpKeypadField(sameAmountState.value, setSameAmount, kind = BpKeypadKind.DECIMAL,
                field = { ro, f -> SendToManySameAmountField(setSameAmount, sameAmountState, cur)(ro, f) })
        }
        recipients.forEach { r ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(r.name.ifBlank { r.msisdn }, fontWeight = FontWeight.SemiBold)
                    Text(r.msisdn, fontSize = 12.sp)
                }
                if (!same) {
                    val setAmount: (String) -> Unit = { amounts[r.msisdn] = clean(it) }
                    Column(Modifier.padding(start = 8.dp)) {
                        BpKeypadField(amounts[r.msisdn] ?: "", setAmount, kind = BpKeypadKind.DECIMAL,
                            field = { ro, f -> SendToManyRecipientAmountField(amounts, r, setAmount)(ro, f) })
                    }
                }
            }
        }
        Text(stringResource(R.string.sendmany_total_amount_to_send) + ": " + formatMoney(total, cur), fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.sendmany_balance) + ": " + formatMoney(available, cur), fontSize = 12.sp,
            color = if (total > available) Down else MaterialTheme.colorScheme.onSurfaceVariant)
    }
    // entries is rebuilt on each composition, so the PIN confirm sends the amounts as currently
    // shown. The list is cleared only in the completion callback.
    PayPinDialog(open = askPin, onDismiss = { askPin = false }, onConfirm = { pin ->
        askPin = false
        vm.sendMany(pin, entries) { vm.stmClear() }
    })
}
