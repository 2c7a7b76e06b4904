/*
 * Compose screens for paying a paybill service, buying listed or custom bundles, the security
 * centre, help FAQs and fraud reports, all reading from and calling into one shared AppViewModel.
 * Each screen keeps its form input in remembered local state and passes the user's choice to a
 * view-model call only after a PIN has been given. The payment screen hands its confirm data and
 * PIN callback to TxnFlow. The bundle screens instead hold their own PinDialog, opened by a picked
 * bundle or an ask flag. SettingRow and BundleStepper are the row layouts these screens share.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material.icons.outlined.Fingerprint
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Mail
import androidx.compose.material.icons.outlined.PhonelinkLock
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.BundleItem
import com.galtatec.bridgepay.ui.BpField
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.vm.AppViewModel
import kotlinx.coroutines.delay

/** Paybill / service payment */
@Composable
fun ServicePaymentScreen(vm: AppViewModel, nav: NavController) {
    // With no selected service, the screen returns before building any UI and pops itself from the
    // back stack. The pop runs inside LaunchedEffect rather than in composition, so navigation
    // happens as a side effect once, not on every recomposition.
    val svc = vm.selectedService ?: run { LaunchedEffect(Unit) { nav.popBackStack() }; return }
    var account by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    // Falls back to the "KES" string when no wallet is loaded yet, so both the confirm sheet and
    // the fee quote always have a currency.
    val cur = vm.wallet?.currency ?: "KES"
    val name = svc.name

    TxnFlow(
        title = name, nav = nav, vm = vm,
        canContinue = account.isNotBlank() && (amount.toDoubleOrNull() ?: 0.0) > 0,
        confirm = {
            val amt = amount.toDouble()
            ConfirmData(
                recipientName = svc.name, recipientSub = "Paybill ${svc.shortCode}",
                rows = listOf(svc.accountLabel to account),
                amount = amt, fee = vm.quote(svc.kind, amt).toDouble(), currency = cur, cta = "Pay",
            )
        },
        onPin = { pin -> vm.payService(pin, svc.shortCode, account, amount.toDouble(), svc.name) {} },
    ) {
        Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(stringResource(R.string.service_paybill), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                Text("${svc.name} · ${svc.shortCode}", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(svc.kind, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        BpField(account, { account = it }, svc.accountLabel)
        // Only digits and dots survive typing, so the amount can't hold signs, letters or spaces.
        BpField(amount, { amount = it.filter { c -> c.isDigit() || c == '.' } }, stringResource(R.string.service_amount), KeyboardType.Decimal)
    }
}

/** Buy bundles */
@Composable
fun BundlesScreen(vm: AppViewModel, nav: NavController) {
    // Keyed on Unit, so the bundle catalogue is requested once each time the screen enters
    // composition, not on recompositions.
    LaunchedEffect(Unit) { vm.loadBundles() }
    // Starts from the wallet's own number, or the "254" text when there is no wallet, so a
    // three-digit start plus nine more digits reaches the 12-digit minimum checked below.
    var target by remember { mutableStateOf(vm.wallet?.msisdn ?: "254") }
    val cats = vm.bundleCats
    var tab by remember { mutableStateOf(0) }
    var picked by remember { mutableStateOf<BundleItem?>(null) }

    MoneyScaffold(title = stringResource(R.string.service_buy_bundles), nav = nav) {
        BpField(target, { target = it.filter { c -> c.isDigit() } }, stringResource(R.string.service_for_number), KeyboardType.Phone)
        // While no categories have arrived, a loading line replaces the tabs. The early return
        // also guarantees cats.size - 1 is at least 0 for the coerceIn below, which would throw if
        // its upper bound fell below 0.
        if (cats.isEmpty()) {
            Text(stringResource(R.string.service_loading_bundles), color = MaterialTheme.colorScheme.onSurfaceVariant)
            return@MoneyScaffold
        }
        // Clamps the remembered tab when a reload returns fewer categories; with tab 3 and two
        // categories, safeTab becomes 1.
        val safeTab = tab.coerceIn(0, cats.size - 1)
        ScrollableTabRow(selectedTabIndex = safeTab, containerColor = Color.Transparent, edgePadding = 0.dp) {
            cats.forEachIndexed { i, c -> Tab(selected = safeTab == i, onClick = { tab = i }, text = { Text(c.name) }) }
        }
        cats[safeTab].bundles.forEach { b ->
            Surface(modifier = Modifier.fillMaxWidth().clickable {
                // A bundle can be picked only once the target has at least 12 digits; a shorter
                // number shows a snackbar and leaves picked null, so no PIN dialog opens.
                if (target.length >= 12) picked = b else vm.setSnackbar("Enter a valid number")
            }, shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
                Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(b.name, fontWeight = FontWeight.SemiBold)
                        Text(b.validity, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                    }
                    Text(money(b.price, "KES"), fontWeight = FontWeight.Bold)
                }
            }
        }
    }
    // Sits outside the scaffold so the dialog overlays the whole screen, and it is open exactly
    // while a bundle is picked.
    PinDialog(
        open = picked != null,
        onDismiss = { picked = null },
        onConfirm = { pin ->
            val b = picked; picked = null
            if (b != null) vm.buyBundle(pin, b.price, "${b.name} · ${b.validity}", target) {}
        },
    )
}

/** Make bundles (build your own) */
@Composable
fun MakeBundleScreen(vm: AppViewModel, nav: NavController) {
    var target by remember { mutableStateOf(vm.wallet?.msisdn ?: "254") }
    var gb by remember { mutableStateOf(1.0) }
    var mins by remember { mutableStateOf(0) }
    var sms by remember { mutableStateOf(0) }
    var name by remember { mutableStateOf("") }
    var price by remember { mutableStateOf(0.0) }
    var ask by remember { mutableStateOf(false) }
    val cur = vm.wallet?.currency ?: "KES"

    // Restarts on every stepper change; the 250 ms delay is cancelled by the next change, so only
    // the last value in a quick burst is quoted.
    // The old price is dropped at once, so buying waits for the new quote.
    LaunchedEffect(gb, mins, sms) {
        price = 0.0
        delay(250)
        // A null quote leaves the previous name in place and no price.
        vm.bundleQuote(gb, mins, sms)?.let { name = it.first; price = it.second }
    }

    MoneyScaffold(title = stringResource(R.string.service_make_bundles), nav = nav) {
        Text(stringResource(R.string.service_build_own_bundle), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        BpField(target, { target = it.filter { c -> c.isDigit() } }, stringResource(R.string.service_for_number), KeyboardType.Phone)
        // Data moves in 0.5 GB steps and can't go below zero. From 0.5, minus gives 0.0, and at
        // 0.0 the gb > 0 guard ignores further presses. The "%.1f" text follows the default
        // locale's decimal mark.
        BundleStepper(stringResource(R.string.service_data), "%.1f GB".format(gb), { if (gb > 0) gb = (gb - 0.5).coerceAtLeast(0.0) }, { gb += 0.5 })
        // Minutes move in steps of 10 and drop only from 10 or more, so they never go negative;
        // SMS below works the same way in steps of 50.
        BundleStepper(stringResource(R.string.service_minutes), "$mins min", { if (mins >= 10) mins -= 10 }, { mins += 10 })
        BundleStepper(stringResource(R.string.service_sms), "$sms SMS", { if (sms >= 50) sms -= 50 }, { sms += 50 })
        Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
            Column(modifier = Modifier.padding(14.dp)) {
                Text(name, fontWeight = FontWeight.Bold)
                Text(if (price > 0) money(price, cur) else "Select at least one item")
            }
        }
        // Buying needs a current quote above zero, a target of at least 12 digits and no request
        // in flight. Because price is zeroed while a new quote is pending, the button stays
        // disabled between a stepper change and its answer.
        PrimaryButton(stringResource(R.string.service_buy_bundle), modifier = Modifier.fillMaxWidth(), enabled = price > 0 && target.length >= 12 && !vm.busy, loading = vm.busy) { ask = true }
    }
    // The dialog closes before the purchase starts, and the name and price passed are those shown
    // when the PIN is confirmed.
    PinDialog(open = ask, onDismiss = { ask = false }, onConfirm = { pin -> ask = false; vm.buyBundle(pin, price, name, target) {} })
}

/**
 * Lays out a label and its current value on the left, taking the spare width, with minus and plus
 * buttons on the right. The caller owns the value and decides in onMinus and onPlus how far it may
 * move.
 */
@Composable
private fun BundleStepper(label: String, value: String, onMinus: () -> Unit, onPlus: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(label, fontWeight = FontWeight.SemiBold)
            Text(value, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        }
        IconButton(onClick = onMinus) { Text("−") }
        IconButton(onClick = onPlus) { Text("+") }
    }
}

/** Security centre */
@Composable
fun SecurityScreen(vm: AppViewModel, nav: NavController) {
    MoneyScaffold(title = stringResource(R.string.service_security_centre), nav = nav) {
        SettingRow(Icons.Outlined.Fingerprint, stringResource(R.string.service_biometric_login), stringResource(R.string.service_biometric_sub), trailing = { BiometricToggle(vm) })
        SettingRow(Icons.Outlined.Lock, stringResource(R.string.service_change_pin), stringResource(R.string.service_change_pin_sub), onClick = { nav.navigate("changepin") })
        // Shows an empty number when no wallet is loaded.
        SettingRow(Icons.Outlined.PhonelinkLock, stringResource(R.string.service_this_device), stringResource(R.string.service_active_now, vm.wallet?.msisdn ?: ""))
        // The KYC tier is shown upper-cased, and as an empty subtitle without a wallet.
        SettingRow(Icons.Outlined.VerifiedUser, stringResource(R.string.service_kyc_level), (vm.wallet?.kycTier ?: "").uppercase())
        SettingRow(Icons.Outlined.Shield, stringResource(R.string.service_tips), stringResource(R.string.service_tips_sub))
    }
}

/** Help & support */
@Composable
fun HelpScreen(vm: AppViewModel, nav: NavController) {
    // The FAQ pairs are rebuilt on every composition from string resources, so they follow the
    // current locale.
    val faqs = listOf(
        stringResource(R.string.service_faq_q1) to stringResource(R.string.service_faq_a1),
        stringResource(R.string.service_faq_q2) to stringResource(R.string.service_faq_a2),
        stringResource(R.string.service_faq_q3) to stringResource(R.string.service_faq_a3),
        stringResource(R.string.service_faq_q4) to stringResource(R.string.service_faq_a4),
    )
    // Index of the expanded FAQ, with -1 meaning none. As a single value it lets only one answer
    // be open at a time.
    var open by remember { mutableStateOf(-1) }
    MoneyScaffold(title = stringResource(R.string.service_help_support), nav = nav) {
        // Tapping the open question collapses it back to -1. Tapping any other question moves the
        // expansion there and closes the previous one.
        faqs.forEachIndexed { i, (q, a) ->
            Surface(modifier = Modifier.fillMaxWidth().clickable { open = if (open == i) -1 else i }, shape = RoundedCornerShape(14.dp), color = MaterialTheme.colorScheme.surface) {
                Column(modifier = Modifier.padding(14.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(q, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                        Icon(if (open == i) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, null)
                    }
                    if (open == i) Text(a, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        SettingRow(Icons.Outlined.Call, stringResource(R.string.service_call_support), "0800 000 000 · 24/7")
        SettingRow(Icons.Outlined.Mail, stringResource(R.string.service_email_us), "support@helpdesk.example")
    }
}

/** Report a fraudulent transaction */
@Composable
fun ReportFraudScreen(vm: AppViewModel, nav: NavController) {
    var code by remember { mutableStateOf("") }
    var detail by remember { mutableStateOf("") }
    // Switches the screen to the confirmation view once it is set by the callback passed to
    // reportTxn, and stays set for as long as the screen is composed.
    var done by remember { mutableStateOf(false) }

    MoneyScaffold(title = stringResource(R.string.service_report_fraud), nav = nav) {
        if (done) {
            Column(modifier = Modifier.fillMaxWidth().padding(top = 40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Filled.CheckCircle, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(64.dp))
                Spacer(Modifier.height(12.dp))
                Text(stringResource(R.string.service_report_submitted), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.service_report_submitted_sub), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                Spacer(Modifier.height(20.dp))
                PrimaryButton(stringResource(R.string.service_done)) { nav.popBackStack() }
            }
        } else {
            Text(stringResource(R.string.service_report_intro), color = MaterialTheme.colorScheme.onSurfaceVariant)
            BpField(code, { code = it }, stringResource(R.string.service_txn_code_optional))
            OutlinedTextField(
                value = detail, onValueChange = { detail = it }, label = { Text(stringResource(R.string.service_what_happened)) },
                shape = RoundedCornerShape(16.dp), modifier = Modifier.fillMaxWidth().height(140.dp),
            )
            // The trimmed detail, which is what is sent, must be longer than 5 characters.
            PrimaryButton(stringResource(R.string.service_submit_report), enabled = detail.trim().length > 5 && !vm.busy) {
                // The transaction code is optional and may be sent as an empty string after
                // trimming. The "fraud" string is passed as the report type.
                vm.reportTxn(code.trim(), "fraud", detail.trim()) { done = true }
            }
        }
    }
}

/**
 * Draws an icon tile, a title over a subtitle that fills the spare width, and an optional trailing
 * widget. The row reacts to taps only when onClick is given.
 */
@Composable
private fun SettingRow(
    icon: ImageVector, title: String, subtitle: String, onClick: (() -> Unit)? = null, trailing: (@Composable () -> Unit)? = null,
) {
    // Adds clickable only when a handler exists, so rows without one get no ripple or click
    // semantics.
    val mod = Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
    Surface(modifier = mod, shape = RoundedCornerShape(14.dp), color = MaterialTheme.colorScheme.surface) {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.size(40.dp).clip(RoundedCornerShape(11.dp)).background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) {
                Icon(icon, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(20.dp))
            }
            Spacer(Modifier.width(14.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.SemiBold)
                Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
            // Draws nothing when no trailing content is passed; the security centre uses this slot
            // for the biometric switch.
            trailing?.invoke()
        }
    }
}

/** Biometric login switch; only on when the device can use it. */
@Composable
fun BiometricToggle(vm: AppViewModel) {
    // Checks biometric support on each composition using the current Android context.
    val can = com.galtatec.bridgepay.ui.biometricAvailable(androidx.compose.ui.platform.LocalContext.current)
    // When the device can't use biometrics, the switch is disabled and shows off.
    // vm.biometricEnabled itself is left untouched, so the stored choice shows again once the
    // device can use it.
    androidx.compose.material3.Switch(checked = vm.biometricEnabled && can, enabled = can, onCheckedChange = { vm.enableBiometric(it) })
}
