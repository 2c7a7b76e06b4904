/*
 * Screens for asking another wallet for money and for handling requests received and sent, all
 * backed by AppViewModel. The request form keeps phone and amount in MutableState holders passed
 * to helper factories, so favourites, the contacts picker and the keypad fields all write the same
 * values. Send is enabled only for a normalized number of at least 12 characters, a positive
 * amount and an idle view model. On the list screen a pending received request can be declined at
 * once or paid through a PIN dialog.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Contacts
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.RequestInfo
import com.galtatec.bridgepay.ui.BpKeypadField
import com.galtatec.bridgepay.ui.BpKeypadKind
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.vm.AppViewModel

/** The icons of the request-money screen's fragments. */
internal object RequestIcons {
    @Composable fun Back() = Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.more_back))
    @Composable fun Contacts() = Icon(Icons.Outlined.Contacts, stringResource(R.string.more_contacts))
    /**
     * No content description, so accessibility services treat this icon as decorative.
     */
    @Composable fun Phone() = Icon(Icons.Outlined.Phone, null)
}

/**
 * Request money from another wallet: favourites row, phone (typed, from contacts or a favourite),
 * amount; the request goes to the payer, who pays or declines it under My requests.
 */
@Composable
fun RequestMoneyScreen(vm: AppViewModel, nav: NavController) {
    val cur = vm.wallet?.currency ?: "KES"
    // Kept as MutableState objects rather than delegated vars so the helper factories below can
    // read and write them directly.
    val phone = remember { mutableStateOf("") }
    val amount = remember { mutableStateOf("") }
    // Favourites load once per entry; the row shows them as they arrive.
    LaunchedEffect(Unit) { vm.loadFavourites() }
    // Keyed on the picked contact: its digits fill the phone field, then it is cleared to null so
    // the same pick is not applied again; the rerun caused by clearing finds null and does
    // nothing.
    LaunchedEffect(vm.contactPicked) { vm.contactPicked?.let { phone.value = it.filter(Char::isDigit); vm.contactPicked = null } }
    // The Send button requires this result to be at least 12 characters long.
    val msisdn = normalizeMsisdn(phone.value)
    // Empty or unparsable text, such as "1.2.3", counts as 0.0, which keeps Send disabled.
    val amt = amount.value.toDoubleOrNull() ?: 0.0
    PayScaffold(stringResource(R.string.more_request_money_title), back = { RequestBackButton(nav)() }, bottom = {
        PrimaryButton(stringResource(R.string.more_send), Modifier.fillMaxWidth().padding(20.dp),
            enabled = msisdn.length >= 12 && amt > 0 && !vm.busy, loading = vm.busy) {
            // The narrative is sent empty; on completion only the amount is cleared, the phone is
            // kept, and the list of requests opens.
            vm.createRequest(msisdn, amt, "") { amount.value = ""; nav.open("myrequests") }
        }
    }) {
        Text(stringResource(R.string.more_favourites), fontWeight = FontWeight.SemiBold)
        // The add-favourite tile always comes first, then the favourites stored for sending, which
        // fill in the phone when tapped.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            item { RequestAddFavouriteTile(vm, nav)(this) }
            items(vm.favouritesFor("send"), contentType = RequestNoContentType) { f ->
                FavTile(f.name, f.ref, onClick = RequestPickFavourite(f, phone))
            }
        }
        Text(stringResource(R.string.more_enter_phone_number), fontWeight = FontWeight.SemiBold)
        // Only digits are kept, so spaces, dashes and a leading "+" are stripped as typed.
        BpKeypadField(phone.value, { phone.value = it.filter(Char::isDigit) }, stringResource(R.string.more_enter_phone_number),
            BpKeypadKind.PHONE, trailing = { RequestContactsButton(nav)(this) },
            field = { ro, f -> RequestPhoneField(phone)(ro, f) })
        Text(stringResource(R.string.more_enter_amount), fontWeight = FontWeight.SemiBold)
        // Digits and dots are kept; several dots leave text that does not parse and so counts as
        // zero.
        BpKeypadField(amount.value, { amount.value = it.filter { c -> c.isDigit() || c == '.' } }, stringResource(R.string.more_enter_amount),
            BpKeypadKind.DECIMAL, field = { ro, f -> RequestAmountField(amount, cur)(ro, f) })
        TextButton(onClick = { nav.open("myrequests") }) { Text(stringResource(R.string.more_my_requests)) }
    }
}

/** Requests received (pay with the PIN, or decline) and sent (their state). */
@Composable
fun MyRequestsScreen(vm: AppViewModel, nav: NavController) {
    // 0 shows requests received, 1 requests sent, in the order of the tab labels.
    var tab by remember { mutableStateOf(0) }
    var paying by remember { mutableStateOf<RequestInfo?>(null) }
    val cur = vm.wallet?.currency ?: "KES"
    LaunchedEffect(Unit) { vm.loadRequests() }
    MoneyScaffold(stringResource(R.string.more_my_requests), nav) {
        SegmentedTabs(listOf(stringResource(R.string.more_tab_received), stringResource(R.string.more_tab_sent)), tab) { tab = it }
        val rows = if (tab == 0) vm.incoming else vm.outgoing
        if (rows.isEmpty()) Text(stringResource(R.string.more_requests_empty), color = MaterialTheme.colorScheme.onSurfaceVariant)
        rows.forEach { r ->
            Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(r.counterparty, fontWeight = FontWeight.Bold)
                            if (r.narrative.isNotBlank()) Text(r.narrative, fontSize = 12.sp)
                            Text(stateText(r.state), fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                        Text(money(r.amount, cur), fontWeight = FontWeight.SemiBold)
                    }
                    // Actions appear only on received requests still "pending"; sent ones and
                    // settled ones show their state alone.
                    if (r.direction == "in" && r.state == "pending") Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Declines at once, with no confirmation step.
                        OutlinedButton({ vm.declineRequest(r.id) }, Modifier.weight(1f)) { Text(stringResource(R.string.more_decline)) }
                        // Only remembers the request; the PIN dialog below opens because paying is
                        // no longer null.
                        PrimaryButton(stringResource(R.string.more_pay), Modifier.weight(1f)) { paying = r }
                    }
                }
            }
        }
    }
    // paying is captured, then cleared before payRequest is called, so the dialog closes at once
    // and a second PIN entry cannot pay the same request twice through this dialog; the completion
    // callback is empty.
    PayPinDialog(open = paying != null, onDismiss = { paying = null }) { pin ->
        val r = paying ?: return@PayPinDialog
        paying = null
        vm.payRequest(pin, r.id) {}
    }
}
