/*
 * Compose screens for withdrawing cash, paying a till, bill or Biz Pocket number, and buying
 * airtime. Each screen is built on PayScaffold, with a primary button in the bottom slot and a
 * confirm-then-PIN step. Inputs live in remembered state. A parsed amount and a readiness check
 * are derived again on every recomposition, and the button stays disabled until the check passes.
 * A tap runs a prepare step in a coroutine that can fill the confirm state, and ConfirmAndPin then
 * hands the entered PIN to a stored submit action or to a direct view-model call.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.Favourite
import com.galtatec.bridgepay.ui.BpField
import com.galtatec.bridgepay.ui.BpKeypadField
import com.galtatec.bridgepay.ui.BpKeypadKind
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.ui.formatMoney
import com.galtatec.bridgepay.vm.AppViewModel
import kotlinx.coroutines.launch

/** The product's name, the same in every language (as in the send step's "Send to Biz Pocket"). */
private const val BIZ_POCKET = "Biz Pocket"

private fun decimal(v: String) = v.filter { it.isDigit() || it == '.' }

/** Withdraw cash at an agent (agent and store number) or at an ATM; fee quote, confirm, PIN. */
@Composable
fun WithdrawScreen(vm: AppViewModel, nav: NavController) {
    // Lets the button's click handler, which is not a coroutine, start the suspending prepare
    // step.
    val scope = rememberCoroutineScope()
    // Falls back to KES while the wallet is not loaded.
    val cur = vm.wallet?.currency ?: "KES"
    // 0 is the agent tab and 1 the ATM tab.
    val tab = remember { mutableStateOf(0) }
    val agent = remember { mutableStateOf("") }
    val store = remember { mutableStateOf("") }
    val atm = remember { mutableStateOf("") }
    val amount = remember { mutableStateOf("") }
    val preparing = remember { mutableStateOf(false) }
    val confirm = remember { mutableStateOf<ConfirmData?>(null) }
    // Passed to WithdrawPrepareConfirm together with confirm. The PIN callback at the bottom runs
    // it only when it is non-null, so a PIN entered while it is still null does nothing.
    val submit = remember { mutableStateOf<((String) -> Unit)?>(null) }
    val setAmount: (String) -> Unit = { amount.value = decimal(it) }
    // Empty or unparsable text counts as 0.0, which fails the amt > 0 check.
    val amt = amount.value.toDoubleOrNull() ?: 0.0
    // The four-digit minimum applies to the agent number on tab 0 and to the ATM number otherwise.
    // The store number is never checked.
    val where = if (tab.value == 0) agent.value else atm.value
    PayScaffold(stringResource(R.string.money_withdraw_money), back = { WithdrawBackButton(nav)() }, bottom = {
        PrimaryButton(stringResource(R.string.money_withdraw_money), Modifier.fillMaxWidth().padding(20.dp),
            enabled = where.length >= 4 && amt > 0 && !preparing.value && !vm.busy, loading = preparing.value || vm.busy) {
            // The prepare step runs in the screen's scope, and this passes the launched
            // coroutine's scope on to it, along with every state it may read or fill.
            scope.launch { WithdrawPrepareConfirm(vm, amt, cur, preparing, tab, agent, store, confirm, submit, atm)(this) }
        }
    }) {
        SegmentedTabs(listOf(stringResource(R.string.money_at_agent), stringResource(R.string.money_at_atm)), tab.value) { tab.value = it }
        if (tab.value == 0) {
            // Non-digits are dropped as the user types, so pasted "12-34" is stored as "1234".
            BpField(agent.value, { v -> agent.value = v.filter(Char::isDigit) }, stringResource(R.string.money_enter_agent_number), KeyboardType.Number)
            BpField(store.value, { v -> store.value = v.filter(Char::isDigit) }, stringResource(R.string.money_enter_store_number), KeyboardType.Number)
        } else {
            // Same digit filter as the agent fields. Switching tabs keeps each tab's text, so
            // returning to a tab shows what was typed there.
            BpField(atm.value, { v -> atm.value = v.filter(Char::isDigit) }, stringResource(R.string.money_enter_atm_number), KeyboardType.Number)
        }
        Text(stringResource(R.string.money_enter_amount))
        // The custom field gets the same setAmount as the keypad, so text from either route passes
        // through decimal.
        BpKeypadField(amount.value, setAmount, stringResource(R.string.money_amount), BpKeypadKind.DECIMAL,
            field = { ro, f -> WithdrawAmountField(setAmount, amount, cur)(ro, f) })
        BalanceLine(vm)
    }
    // Shown while confirm is non-null. The PIN goes to whatever submit action the prepare step
    // left.
    ConfirmAndPin(confirm) { pin -> submit.value?.invoke(pin) }
}

/**
 * Lipa: buy goods at a till (tab 0), pay a bill with a business and account number (tab 1), or pay
 * into a Biz Pocket phone (tab 2). Each tab shows its own favourites.
 */
@Composable
fun LipaScreen(vm: AppViewModel, nav: NavController, tab: Int) {
    val scope = rememberCoroutineScope()
    val cur = vm.wallet?.currency ?: "KES"
    val available = vm.wallet?.available ?: 0.0
    // The tab argument only sets the starting tab. Later switches live in tabState, which outlives
    // recompositions.
    val tabState = remember { mutableStateOf(tab) }
    // A scanned QR (ScanToPayScreen) fills the till or pay bill number and the amount.
    val till = remember { mutableStateOf(if (tab == 0) vm.scanRef else "") }
    // A scanned reference prefills only the field of the tab the screen was opened on: the till
    // for tab 0, the pay bill for tab 1.
    val paybill = remember { mutableStateOf(if (tab == 1) vm.scanRef else "") }
    val account = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val amountState = remember { mutableStateOf(scannedAmount(vm)) }
    val preparing = remember { mutableStateOf(false) }
    val confirm = remember { mutableStateOf<ConfirmData?>(null) }
    val removeFav = remember { mutableStateOf<Favourite?>(null) }
    val resolvedName = remember { mutableStateOf("") }
    val sendAmount = remember { mutableStateOf(0.0) }
    val setAmount: (String) -> Unit = { amountState.value = decimal(it) }
    // Runs once when the screen enters composition. The remember initialisers above have already
    // read scanRef and the scanned amount, so clearing them here makes them prefill this entry
    // only.
    LaunchedEffect(Unit) { vm.scanRef = ""; vm.scanAmount = 0.0; vm.loadFavourites() }
    // Keyed on contactPicked. A picked number fills the phone field, then is set back to null so
    // it is applied only once.
    LaunchedEffect(vm.contactPicked) { vm.contactPicked?.let { phone.value = it; vm.contactPicked = null } }
    val t = tabState.value
    // Favourite kind for the current tab. Any tab other than 0 or 1 is treated as Biz Pocket.
    val favKind = when (t) { 0 -> "buygoods"; 1 -> "paybill"; else -> "pochi" }
    val amt = amountState.value.toDoubleOrNull() ?: 0.0
    val msisdn = normalizeMsisdn(phone.value)
    // Till needs at least 5 characters, pay bill needs 5 plus a non-blank account, and Biz Pocket
    // needs a normalised number of at least 12 characters. With till "1234" and amount 50 the
    // button stays disabled.
    val ready = amt > 0 && when (t) { 0 -> till.value.length >= 5; 1 -> paybill.value.length >= 5 && account.value.isNotBlank(); else -> msisdn.length >= 12 }
    val title = when (t) { 0 -> stringResource(R.string.money_buy_goods); 1 -> stringResource(R.string.money_pay_bill); else -> BIZ_POCKET }
    PayScaffold(title, back = { LipaBackButton(nav)() }, bottom = {
        PrimaryButton(stringResource(R.string.money_continue), Modifier.fillMaxWidth().padding(20.dp),
            enabled = ready && !preparing.value && !vm.busy, loading = preparing.value || vm.busy) {
            scope.launch {
                // Biz Pocket reuses the send flow's prepare step. The two fresh mutableStateOf
                // values are never read by this screen. The PIN step later sends sendAmount.value,
                // not amt.
                if (t == 2) {
                    SendPrepareConfirm(true, amt, vm, available, cur, msisdn, preparing, resolvedName,
                        mutableStateOf(false), mutableStateOf(0.0), sendAmount, confirm)(this)
                    return@launch
                }
                // Turns the button's spinner on only while the fee quote is awaited.
                preparing.value = true
                val fee = vm.quote(if (t == 0) "buygoods" else "paybill", amt)
                preparing.value = false
                // The fee counts against the balance. With 1,000 available, 990 plus a fee of 15
                // makes 1,005, so a snackbar appears and no confirm dialog opens.
                if (amt + fee > available) vm.setSnackbar(vm.rs(R.string.money_insufficient_balance))
                else confirm.value = if (t == 0) ConfirmData(vm.rs(R.string.money_till_number) + " " + till.value, "", emptyList(),
                    amt, fee, cur, vm.rs(R.string.money_buy_goods))
                else ConfirmData(vm.rs(R.string.money_business_number_placeholder) + " " + paybill.value, "",
                    listOf(vm.rs(R.string.money_account_number) to account.value), amt, fee, cur, vm.rs(R.string.money_pay_bill))
            }
        }
    }) {
        SegmentedTabs(listOf(stringResource(R.string.money_buy_goods), stringResource(R.string.money_pay_bill),
            BIZ_POCKET), t) { tabState.value = it }
        // The row shows favourites for the current tab's kind. remove only records the favourite,
        // and RemoveFavDialog below receives it.
        FavRow(vm.favouritesFor(favKind), add = { LipaAddFavouriteTile(vm, favKind, nav)(this) },
            pick = { LipaPickFavourite(it, tabState, till, paybill, phone) },
            remove = { f -> { removeFav.value = f } })
        when (t) {
            0 -> RichField(till.value, { v -> till.value = v.filter(Char::isDigit) }, stringResource(R.string.money_enter_till_number), KeyboardType.Number)
            1 -> { PayBillNumberField(paybill)(this); PayBillAccountField(account)(this) }
            else -> { PhoneField(phone.value, { phone.value = it }, nav, stringResource(R.string.money_phone_number)); ResolvedName(vm, msisdn, resolvedName) }
        }
        // Pay bill uses its own amount field, while the other tabs use the decimal keypad with a
        // custom field that shares setAmount.
        if (t == 1) PayBillAmountField(cur, amountState)(this)
        else BpKeypadField(amountState.value, setAmount, stringResource(R.string.money_amount), BpKeypadKind.DECIMAL,
            field = { ro, f -> LipaAmountField(setAmount, amountState, cur)(ro, f) })
        BalanceLine(vm)
    }
    RemoveFavDialog(vm, removeFav)
    // The current tab picks the call made with the PIN. Till and pay bill pay amt, and Biz Pocket
    // sends sendAmount.value with an empty fourth argument. All three completion lambdas are
    // empty.
    ConfirmAndPin(confirm) { pin ->
        when (t) {
            0 -> vm.buyGoods(pin, till.value, amt) {}
            1 -> vm.payBill(pin, paybill.value, account.value, amt) {}
            else -> vm.send(pin, msisdn, sendAmount.value, "") {}
        }
    }
}

/** Airtime for one's own or another number (favourites, contacts), or by scratch card. */
@Composable
fun AirtimeScreen(vm: AppViewModel, nav: NavController) {
    val scope = rememberCoroutineScope()
    val cur = vm.wallet?.currency ?: "KES"
    val tab = remember { mutableStateOf(0) }
    // True means the top-up goes to the wallet's own number, and the phone field is hidden.
    val forSelf = remember { mutableStateOf(true) }
    val phone = remember { mutableStateOf("") }
    val amount = remember { mutableStateOf("") }
    val scratchPin = remember { mutableStateOf("") }
    val confirm = remember { mutableStateOf<ConfirmData?>(null) }
    val submit = remember { mutableStateOf<((String) -> Unit)?>(null) }
    val removeFav = remember { mutableStateOf<Favourite?>(null) }
    LaunchedEffect(Unit) { vm.loadFavourites() }
    // A picked contact also switches to "other number", so the filled phone field becomes visible
    // and is used.
    LaunchedEffect(vm.contactPicked) { vm.contactPicked?.let { phone.value = it; forSelf.value = false; vm.contactPicked = null } }
    val amt = amount.value.toDoubleOrNull() ?: 0.0
    // The own number is taken from the wallet without normalising. If the wallet is missing it is
    // "", which fails the 12-character check in valid.
    val msisdn = if (forSelf.value) vm.wallet?.msisdn ?: "" else normalizeMsisdn(phone.value)
    // Parsed as !vm.busy && (if … else …), so busy disables both tabs. The mobile tab needs an
    // amount of at least 10 and a 12-character number, and the scratch tab needs exactly 16
    // digits.
    val valid = !vm.busy && if (tab.value == 0) amt >= 10 && msisdn.length >= 12 else scratchPin.value.length == 16
    PayScaffold(stringResource(R.string.money_airtime_top_up), back = { AirtimeBackButton(nav)() },
        bottom = { AirtimeTopUpButton(valid, scope, vm, amt, msisdn, cur, tab, forSelf, confirm, submit)() }) {
        SegmentedTabs(listOf(stringResource(R.string.money_tab_mobile_number), stringResource(R.string.money_scratch_card)), tab.value) { tab.value = it }
        if (tab.value == 0) {
            Text(stringResource(R.string.money_top_up_for))
            SegmentedTabs(listOf(stringResource(R.string.money_own_number), stringResource(R.string.money_other_number)),
                if (forSelf.value) 0 else 1) { forSelf.value = it == 0 }
            if (!forSelf.value) {
                FavRow(vm.favouritesFor("airtime"), add = { AirtimeAddFavouriteTile(vm, nav)(this) },
                    pick = { AirtimePickFavourite(it, phone) }, remove = { f -> { removeFav.value = f } })
                // Keeps digits and '+', so an international prefix typed by hand survives until
                // normalizeMsisdn reads it.
                BpKeypadField(phone.value, { v -> phone.value = v.filter { it.isDigit() || it == '+' } },
                    stringResource(R.string.money_phone_number), BpKeypadKind.PHONE,
                    trailing = { AirtimeContactsButton(nav)(this) })
            } else Text(msisdn, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            BpKeypadField(amount.value, { amount.value = decimal(it) }, stringResource(R.string.money_amount), BpKeypadKind.DECIMAL)
            // The 10 shown here is the same minimum that valid checks with amt >= 10, so changing
            // one means changing the other.
            Text(stringResource(R.string.money_minimum_top_up, formatMoney(10.0, cur)), fontSize = 12.sp)
            BalanceLine(vm)
        } else {
            Text(stringResource(R.string.money_enter_16_digit_pin))
            // take(16) caps input at the length valid requires, so pasting 20 digits keeps the
            // first 16.
            val setScratchPin: (String) -> Unit = { v -> scratchPin.value = v.filter(Char::isDigit).take(16) }
            BpKeypadField(scratchPin.value, setScratchPin, stringResource(R.string.money_scratch_pin_placeholder), BpKeypadKind.NUMBER,
                field = { ro, f -> AirtimeScratchPinField(setScratchPin, scratchPin)(ro, f) })
        }
    }
    RemoveFavDialog(vm, removeFav)
    // Same PIN routing as the withdraw screen: the stored submit action runs only if one was set.
    ConfirmAndPin(confirm) { pin -> submit.value?.invoke(pin) }
}
