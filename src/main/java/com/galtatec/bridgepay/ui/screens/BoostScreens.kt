/*
 * Draws the BridgeBoost screens: a hub with savings, locked savings, the loan, an overdraft entry
 * and recent activity; five action screens that all hand off to one shared amount form; and the
 * overdraft screen with its event list. Each screen reads its data from AppViewModel properties
 * such as boostHub, wallet, boostStatus, boostEvents and busy, and starts a load in a
 * LaunchedEffect. Until that data arrives, each screen draws with fallbacks such as a 0.0 amount
 * and the currency code "KES". The action screens collect a typed amount and ask for a PIN, except
 * when borrowing. They then call the matching view-model action with a callback that pops the
 * screen, and every route is a plain string given to NavController.navigate.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.BoostActivity
import com.galtatec.bridgepay.data.BoostEvent
import com.galtatec.bridgepay.ui.BpDialog
import com.galtatec.bridgepay.ui.BpField
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.vm.AppViewModel

/**
 * The BridgeBoost hub: the Boost savings balance (top up, withdraw), locked savings, the Boost
 * loan (borrow, repay), the overdraft and recent activity.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BridgeBoostScreen(vm: AppViewModel, nav: NavController) {
    // Runs once each time the hub enters composition, so returning to it always asks for fresh hub
    // data. Until then hub is null and every figure below falls back to 0.0.
    LaunchedEffect(Unit) { vm.loadBoostHub() }
    val hub = vm.boostHub
    // The currency comes from the hub first, then the wallet, then the literal "KES", so amounts
    // are labelled even before either has loaded.
    val cur = hub?.currency ?: vm.wallet?.currency ?: "KES"
    // Plain remember: the masked state is lost when the screen leaves composition, so the balance
    // shows again on the next visit.
    var hidden by remember { mutableStateOf(false) }
    Scaffold(topBar = {
        TopAppBar(title = { Text("BridgeBoost", fontWeight = FontWeight.Bold) }, navigationIcon = { BridgeBoostBackButton(nav)() })
    }) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).padding(horizontal = 16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // Savings.
            Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(BoostBlue).padding(18.dp)) {
                Text(stringResource(R.string.boost_savings_balance), color = Color.White.copy(alpha = .85f), fontSize = 13.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // When hidden, only the currency code and a fixed mask are shown and the
                    // amount is not formatted at all. A missing hub shows money(0.0, cur).
                    Text(if (hidden) "$cur \u2022\u2022\u2022\u2022\u2022\u2022" else money(hub?.savingsBalance ?: 0.0, cur),
                        color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Black)
                    Spacer(Modifier.width(10.dp))
                    // The eye icon itself is the toggle. It is clipped to a circle so the touch
                    // ripple matches its shape, and its label comes from a string resource for
                    // accessibility.
                    Icon(if (hidden) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility, stringResource(R.string.boost_toggle_visibility),
                        tint = Color.White, modifier = Modifier.size(22.dp).clip(CircleShape).clickable { hidden = !hidden })
                }
                Text(stringResource(R.string.boost_earns_interest_daily), color = Color.White.copy(alpha = .85f), fontSize = 12.sp)
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both buttons only navigate; the deposit and withdrawal work happens on
                    // BoostSaveScreen and BoostWithdrawScreen.
                    HubButton(stringResource(R.string.boost_top_up)) { nav.navigate("boost_save") }
                    HubButton(stringResource(R.string.boost_withdraw)) { nav.navigate("boost_withdraw") }
                }
            }
            // Locked savings.
            HubCard {
                Text(stringResource(R.string.boost_lock_savings), fontWeight = FontWeight.Bold)
                val lock = hub?.lock
                // With a lock present, the summary shows balance, rate and maturity. The rate is
                // formatted to one decimal, so 12.0 prints as "12.0", and a null maturity prints
                // "-". Without a lock, only the higher-rate pitch is shown.
                if (lock != null) Text(stringResource(R.string.boost_locked_summary, money(lock.balance, cur), "%.1f".format(lock.rate), lock.maturity ?: "-"), fontSize = 13.sp)
                else Text(stringResource(R.string.boost_locked_higher_rate), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                TextButton(onClick = { nav.navigate("boost_lock") }) { Text(stringResource(R.string.boost_lock_it_earn_more)) }
            }
            // Loan.
            HubCard {
                Text(stringResource(R.string.boost_borrow), fontWeight = FontWeight.Bold)
                val loan = hub?.loan
                // The repay branch needs both loan data and hasActive. A missing loan or an
                // inactive one falls to the borrow branch, where a missing available limit shows
                // as 0.0.
                if (loan != null && loan.hasActive) {
                    Text(stringResource(R.string.boost_outstanding_balance, money(loan.outstanding, cur)), fontSize = 13.sp)
                    // The due line is drawn only when dueDate is non-null.
                    loan.dueDate?.let { Text(stringResource(R.string.boost_due, it), fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    TextButton(onClick = { nav.navigate("boost_repay") }) { Text(stringResource(R.string.boost_repay_loan)) }
                } else {
                    Text(stringResource(R.string.boost_limit_available, money(loan?.available ?: 0.0, cur)), fontSize = 13.sp)
                    TextButton(onClick = { nav.navigate("boost_borrow") }) { Text(stringResource(R.string.boost_borrow_now)) }
                }
            }
            // Overdraft.
            NavRow(Icons.Outlined.Bolt, stringResource(R.string.grow_bridgeboost_overdraft), stringResource(R.string.boostscr_optin_desc)) {
                // The overdraft has its own screen (BoostScreen) fed by vm.boostStatus rather than
                // the hub.
                nav.navigate("boost_overdraft")
            }
            // Activity.
            Text(stringResource(R.string.boost_recent_activity), fontWeight = FontWeight.Bold)
            // isNullOrEmpty covers both a missing hub and an empty list. The forEach below is a
            // no-op in those cases, so exactly one of the empty message or the rows is drawn.
            if (hub?.activity.isNullOrEmpty()) Text(stringResource(R.string.boost_no_activity), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            hub?.activity?.forEach { ActivityRow(it, cur) }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * A pill-shaped white button for the blue savings panel. RoundedCornerShape(50) rounds each corner
 * by half the height, and the whole Surface is the click target.
 */
@Composable
private fun HubButton(text: String, onClick: () -> Unit) {
    Surface(onClick = onClick, shape = RoundedCornerShape(50), color = Color.White) {
        Text(text, Modifier.padding(horizontal = 16.dp, vertical = 8.dp), color = BoostBlue, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * An outlined card whose content runs with a ColumnScope receiver, so callers' children stack with
 * 4 dp spacing inside 16 dp padding.
 */
@Composable
private fun HubCard(content: @Composable ColumnScope.() -> Unit) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp), content = content)
    }
}

/**
 * One hub activity line. Only direction "in" gets a "+" and the Up colour; any other value,
 * including an unexpected one, gets "-" and Down. For example, direction "out" with amount 200
 * reads "-" followed by money(200.0, cur).
 */
@Composable
private fun ActivityRow(a: BoostActivity, cur: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(a.narrative, fontSize = 14.sp)
            Text(a.date, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Text((if (a.direction == "in") "+" else "-") + money(a.amount, cur), color = if (a.direction == "in") Up else Down, fontWeight = FontWeight.SemiBold)
    }
}

/** One Boost action screen: a heading, notes, the amount, and a button that asks for the PIN when [pinned]. */
@Composable
private fun BoostAmountScreen(
    vm: AppViewModel, nav: NavController, title: String, heading: String, notes: List<String>, button: String,
    pinned: Boolean = true, prefill: Pair<String, String>? = null, onGo: (pin: String, amount: Double) -> Unit,
) {
    // Unlike the hub, this loads only when no hub is held yet, so arriving from the hub reuses its
    // data.
    LaunchedEffect(Unit) { if (vm.boostHub == null) vm.loadBoostHub() }
    var amount by remember { mutableStateOf("") }
    var askPin by remember { mutableStateOf(false) }
    // The amount is parsed on every recomposition. "12.5" gives 12.5, while "" or "1.2.3" gives
    // null and so 0.0, which keeps the button disabled.
    val value = amount.toDoubleOrNull() ?: 0.0
    MoneyScaffold(title, nav) {
        Text(heading, fontWeight = FontWeight.Bold, fontSize = 20.sp)
        notes.forEach { Text(it, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        // Each edit keeps only digits and dots, so a pasted "1,000" becomes "1000". Several dots
        // can still be typed, and they only make the parse fail.
        BpField(amount, { v -> amount = v.filter { it.isDigit() || it == '.' } }, stringResource(R.string.boost_amount_hint), KeyboardType.Decimal)
        // The prefill button replaces whatever was typed with its fixed text; only the repay
        // screen passes one.
        prefill?.let { (label, v) -> OutlinedButton(onClick = { amount = v }) { Text(label) } }
        // The button needs a positive amount and an idle view model. While busy it shows loading,
        // which also blocks a second submit.
        PrimaryButton(button, enabled = value > 0 && !vm.busy, loading = vm.busy) {
            // Pinned screens only open the dialog here, and onGo runs from the dialog. Unpinned
            // screens call onGo at once with an empty PIN.
            if (pinned) askPin = true else onGo("", value)
        }
    }
    // The dialog is composed outside the scaffold so it overlays the form. It closes itself before
    // onGo runs, and it passes the amount parsed at this composition.
    PinDialog(open = askPin, onDismiss = { askPin = false }, onConfirm = { pin -> askPin = false; onGo(pin, value) })
}

/**
 * Deposits into Boost savings. The note shows the wallet balance because the money comes from the
 * wallet, and the callback given to vm.boostSave pops back to the previous screen.
 */
@Composable
fun BoostSaveScreen(vm: AppViewModel, nav: NavController) {
    val cur = vm.wallet?.currency ?: "KES"
    BoostAmountScreen(vm, nav, "BridgeBoost", stringResource(R.string.boost_how_much_save),
        listOf(stringResource(R.string.boost_wallet_balance, money(vm.wallet?.balance ?: 0.0, cur))),
        stringResource(R.string.boost_deposit)) { pin, amt -> vm.boostSave(pin, amt) { nav.popBackStack() } }
}

/**
 * Withdrawal is limited by savings, so the note and currency come from the hub's savingsBalance
 * rather than the wallet.
 */
@Composable
fun BoostWithdrawScreen(vm: AppViewModel, nav: NavController) {
    val cur = vm.boostHub?.currency ?: "KES"
    BoostAmountScreen(vm, nav, "BridgeBoost", stringResource(R.string.boost_how_much_withdraw),
        listOf(stringResource(R.string.boost_available_to_withdraw, money(vm.boostHub?.savingsBalance ?: 0.0, cur))),
        stringResource(R.string.boost_withdraw)) { pin, amt -> vm.boostSaveWithdraw(pin, amt) { nav.popBackStack() } }
}

/**
 * Uses the same wallet-based note as saving plus a pitch line. The button reuses the lock-savings
 * title string.
 */
@Composable
fun BoostLockScreen(vm: AppViewModel, nav: NavController) {
    val cur = vm.wallet?.currency ?: "KES"
    BoostAmountScreen(vm, nav, "BridgeBoost", stringResource(R.string.boost_how_much_lock),
        listOf(stringResource(R.string.boost_lock_earn_more), stringResource(R.string.boost_wallet_balance, money(vm.wallet?.balance ?: 0.0, cur))),
        stringResource(R.string.boost_lock_savings)) { pin, amt -> vm.boostLock(pin, amt) { nav.popBackStack() } }
}

/** Borrowing needs no PIN: the loan is paid into the wallet. */
@Composable
fun BoostBorrowScreen(vm: AppViewModel, nav: NavController) {
    // A missing loan shows 0.0 for available, min and max.
    val loan = vm.boostHub?.loan
    val cur = vm.boostHub?.currency ?: "KES"
    // Only value > 0 is checked here; the min and max appear as notes. With pinned = false, the
    // ignored first argument of onGo is the empty PIN.
    BoostAmountScreen(vm, nav, "BridgeBoost", stringResource(R.string.boost_how_much_need),
        listOf(stringResource(R.string.boost_available_to_borrow, money(loan?.available ?: 0.0, cur)),
            stringResource(R.string.boost_min_max, money(loan?.minAmount ?: 0.0, cur), money(loan?.maxAmount ?: 0.0, cur)),
            stringResource(R.string.boost_cash_instant_30days), stringResource(R.string.boost_disbursed_instant)),
        stringResource(R.string.boost_borrow_instantly), pinned = false) { _, amt -> vm.boostBorrow(amt) { nav.popBackStack() } }
}

/**
 * Repaying offers a one-tap "pay in full" that fills the amount with the outstanding figure to two
 * decimals. A missing loan makes that 0.0, so the prefilled amount leaves the button disabled.
 */
@Composable
fun BoostRepayScreen(vm: AppViewModel, nav: NavController) {
    val loan = vm.boostHub?.loan
    val cur = vm.boostHub?.currency ?: "KES"
    val owed = loan?.outstanding ?: 0.0
    BoostAmountScreen(vm, nav, "BridgeBoost", stringResource(R.string.boost_how_much_repay),
        listOf(stringResource(R.string.boost_outstanding, money(owed, cur))),
        stringResource(R.string.boost_repay), prefill = stringResource(R.string.boost_pay_full) to "%.2f".format(owed),
    ) { pin, amt -> vm.boostRepay(pin, amt) { nav.popBackStack() } }
}

/**
 * The BridgeBoost overdraft: available amount and limit, opt in or out, what is due and when,
 * refreshing the limit, and the events.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BoostScreen(vm: AppViewModel, nav: NavController) {
    // Loads the overdraft status and events each time this screen enters composition.
    LaunchedEffect(Unit) { vm.loadBoost() }
    val status = vm.boostStatus
    val cur = status?.currency ?: "KES"
    // The MutableState itself is handed to the header rather than its value, so the header can
    // both read and change the masking.
    val hidden = remember { mutableStateOf(false) }
    var confirmOut by remember { mutableStateOf(false) }
    var showAll by remember { mutableStateOf(false) }
    Scaffold(topBar = {
        TopAppBar(title = { Text(stringResource(R.string.grow_bridgeboost_overdraft), fontWeight = FontWeight.Bold) },
            navigationIcon = { IconButton(onClick = { nav.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.boostscr_back)) } })
    }) { pad ->
        LazyColumn(Modifier.fillMaxSize().padding(pad)) {
            // The header item exists only once status has loaded. BoostOverdraftHeader returns
            // something that is invoked with this item's LazyItemScope.
            if (status != null) item { BoostOverdraftHeader(status, cur, hidden)(this) }
            item {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A status that has not loaded yet is treated like not enrolled, so the opt-in
                    // button shows first. A status with repaidCycles > 0 switches its label to
                    // "opt back in".
                    if (status == null || !status.enrolled) {
                        Text(stringResource(R.string.boostscr_optin_desc), fontSize = 14.sp)
                        PrimaryButton(stringResource(if (status != null && status.repaidCycles > 0) R.string.boostscr_opt_back_in else R.string.boostscr_opt_in),
                            enabled = !vm.busy) { vm.boostOptin() }
                    } else {
                        Row { Text(stringResource(R.string.boostscr_due_amount), Modifier.weight(1f)); Text(money(status.dueAmount, cur), fontWeight = FontWeight.SemiBold) }
                        status.dueDate?.let { Row { Text(stringResource(R.string.boostscr_due_date), Modifier.weight(1f)); Text(it, fontWeight = FontWeight.SemiBold) } }
                        // The daily fee rate prints with one decimal.
                        Text(stringResource(R.string.boostscr_fee, "%.1f".format(status.dailyFeeRate)), fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Text(stringResource(R.string.boostscr_limit_grows), fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Refresh is offered only when the status says canRefresh and nothing
                            // is busy.
                            OutlinedButton(onClick = { vm.boostRefresh() }, enabled = status.canRefresh && !vm.busy) { Text(stringResource(R.string.boostscr_refresh_limit)) }
                            // Opting out never runs directly; it only raises the confirmation
                            // dialog below.
                            TextButton(onClick = { confirmOut = true }) { Text(stringResource(R.string.boostscr_opt_out)) }
                        }
                    }
                    Text(stringResource(R.string.boostscr_activity_hint), fontWeight = FontWeight.Bold)
                    // The empty message lives inside this item because the event rows are separate
                    // lazy items after it.
                    if (vm.boostEvents.isEmpty()) Text(stringResource(R.string.boostscr_no_activity), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            // At most five events show until "more" is tapped. For example, with 8 events, 5 rows
            // and the button show; after the tap, all 8 rows show. showAll is never reset while
            // the screen stays composed.
            items(if (showAll) vm.boostEvents else vm.boostEvents.take(5)) { EventRow(it, cur) }
            // The button appears only while collapsed and only when more than five events exist.
            if (!showAll && vm.boostEvents.size > 5) item { TextButton(onClick = { showAll = true }) { Text(stringResource(R.string.boostscr_more)) } }
        }
    }
    // The dialog also needs status, because its body reads status.outstanding. Confirming clears
    // the flag before calling vm.boostOptout.
    if (confirmOut && status != null) {
        BpDialog(
            onDismiss = { confirmOut = false },
            title = { Text(stringResource(R.string.boostscr_opt_out_title)) },
            confirm = { TextButton(onClick = { confirmOut = false; vm.boostOptout() }) { Text(stringResource(R.string.boostscr_opt_out)) } },
            dismiss = { TextButton(onClick = { confirmOut = false }) { Text(stringResource(R.string.boostscr_cancel)) } },
        ) {
            // The outstanding warning shows only for a positive balance; otherwise the dialog has
            // just its title and buttons.
            if (status.outstanding > 0) Text(stringResource(R.string.boostscr_still_owe, money(status.outstanding, cur)))
        }
    }
}

/**
 * One overdraft event line. Unlike ActivityRow, it shows the amount with no sign or direction
 * colour.
 */
@Composable
private fun EventRow(e: BoostEvent, cur: String) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(e.label, fontSize = 14.sp)
            Text(e.date, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Text(money(e.amount, cur), fontWeight = FontWeight.SemiBold)
    }
}
