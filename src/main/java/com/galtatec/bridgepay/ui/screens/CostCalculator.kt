/*
 * Builds a Compose cost calculator screen with two tabs that estimate transaction charges in the
 * wallet's currency. The send/withdraw tab parses the typed amount and asks the view model for a
 * CostEstimate after a short debounce, then renders it as labelled rows through CostRow. The lipa
 * tab collects a paybill or till number plus an amount, and only on a button press hands shared
 * state holders to LipaCalcLookup, whose writes drive the result card. Each tab keeps its own
 * remembered state, which lasts only while that tab is shown.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.CostEstimate
import com.galtatec.bridgepay.data.LipaCost
import com.galtatec.bridgepay.ui.BpKeypadField
import com.galtatec.bridgepay.ui.BpKeypadKind
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.vm.AppViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Formats with grouping separators and exactly two decimals using the default locale, so 1234.5
 * becomes "1,234.50" where the comma is the grouping mark.
 */
private fun m2(v: Double) = "%,.2f".format(v)

@Composable
fun CostCalculatorScreen(vm: AppViewModel, nav: NavController) {
    // Only 0 selects the send/withdraw calculator; any other index falls through to LipaCalc.
    var tab by remember { mutableStateOf(0) } // 0 = send/withdraw, 1 = lipa
    // Falls back to "KES" while the view model has no wallet.
    val cur = vm.wallet?.currency ?: "KES"

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(
                        stringResource(R.string.cost_title),
                        fontWeight = FontWeight.Bold,
                        fontSize = 17.sp,
                    )
                },
                navigationIcon = { CostCalculatorBackButton(nav)() },
            )
        },
    ) { pad ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(pad)
                .padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState()),
        ) {
            Spacer(Modifier.height(8.dp))
            SegmentedTabs(
                labels = listOf(
                    stringResource(R.string.cost_tab_send_withdraw),
                    stringResource(R.string.cost_tab_lipa),
                ),
                selected = tab,
                onSelect = { tab = it },
            )
            Spacer(Modifier.height(18.dp))

            // The tab not selected leaves composition, so its remembered input, results and
            // coroutine scope are discarded and start fresh when selected again.
            if (tab == 0) SendWithdrawCalc(vm, cur) else LipaCalc(vm, cur)
            Spacer(Modifier.height(24.dp))
        }
    }
}

@Composable
private fun SendWithdrawCalc(vm: AppViewModel, cur: String) {
    var amount by remember { mutableStateOf("") }
    var est by remember { mutableStateOf<CostEstimate?>(null) }

    // Empty or malformed text such as "." or "1.2.3" parses to 0.0, which the effect below treats
    // as no amount.
    val a = amount.toDoubleOrNull() ?: 0.0
    // re-estimate (debounced) as amount changes
    LaunchedEffect(amount) {
        // A zero or negative amount clears the shown estimate at once, without waiting and without
        // calling the view model.
        if (a <= 0) {
            est = null
            return@LaunchedEffect
        }
        // The effect is keyed on the text, so each edit cancels a pending run during this delay.
        // Only an amount left unchanged for 300 ms reaches costEstimate, and the previous estimate
        // stays on screen until then.
        delay(300)
        est = vm.costEstimate(a)
    }

    Text(stringResource(R.string.cost_enter_amount), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
    Spacer(Modifier.height(8.dp))
    // Both the keypad field and the inner text field apply the same filter, keeping digits and
    // dots. Extra dots can get through and then fail to parse. The text field's readOnly flag
    // comes from the first lambda argument.
    BpKeypadField(
        value = amount,
        onValueChange = { amount = it.filter { c -> c.isDigit() || c == '.' } },
        label = stringResource(R.string.cost_enter_amount),
        kind = BpKeypadKind.DECIMAL,
    ) { ro, _ ->
        OutlinedTextField(
            value = amount,
            onValueChange = { amount = it.filter { c -> c.isDigit() || c == '.' } },
            modifier = Modifier.fillMaxWidth(),
            readOnly = ro,
            placeholder = { Text("0.00") },
            trailingIcon = { Text("$cur ", modifier = Modifier.padding(end = 10.dp)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
        )
    }
    Spacer(Modifier.height(24.dp))

    // Copying the delegated state into a local lets the compiler smart-cast it to non-null in each
    // row below.
    val e = est
    // With no estimate every row shows a bare "0" rather than a two-decimal figure.
    CostRow(stringResource(R.string.cost_send_registered), if (e != null) m2(e.sendRegistered) else "0")
    CostRow(stringResource(R.string.cost_send_unregistered), if (e != null) m2(e.sendUnregistered) else "0")
    CostRow(stringResource(R.string.cost_withdraw_agent), if (e != null) m2(e.withdrawAgent) else "0")
    CostRow(stringResource(R.string.cost_max_withdrawable_agent), if (e != null) m2(e.maxWithdrawableAgent) else "0")
    CostRow(stringResource(R.string.cost_atm_withdrawal), if (e != null) m2(e.atmWithdrawal) else "0")
    CostRow(stringResource(R.string.cost_min_bal_send_registered), if (e != null) m2(e.minBalanceSendRegistered) else "0")
    CostRow(stringResource(R.string.cost_min_bal_send_unregistered), if (e != null) m2(e.minBalanceSendUnregistered) else "0")
    CostRow(stringResource(R.string.cost_amount_plus_withdraw_send), if (e != null) m2(e.amountPlusWithdrawAndSend) else "0")
    CostRow(stringResource(R.string.cost_amount_plus_withdraw), if (e != null) m2(e.amountPlusWithdraw) else "0")
}

/**
 * Each row's label takes the remaining width through weight(1f), so the bold value sits at the
 * right edge, and a half-transparent divider follows every row.
 */
@Composable
private fun CostRow(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = MaterialTheme.colorScheme.onBackground, fontSize = 15.sp, modifier = Modifier.weight(1f))
        Spacer(Modifier.width(12.dp))
        Text(value, fontWeight = FontWeight.Bold, fontSize = 15.sp)
    }
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
}

@Composable
private fun LipaCalc(vm: AppViewModel, cur: String) {
    // Currency code used as the prefix on the result card amounts.
    val sym = cur
    val scope = rememberCoroutineScope()
    // Each state is kept both as a MutableState object and as a delegated var. The UI reads and
    // writes the vars, while the objects are passed to LipaCalcLookup so it can write results back
    // into the same state.
    val codeState = remember { mutableStateOf("") }
    var code by codeState
    var amount by remember { mutableStateOf("") }
    val resultState = remember { mutableStateOf<LipaCost?>(null) }
    var result by resultState
    val checkingState = remember { mutableStateOf(false) }
    var checking by checkingState
    val amt = amount.toDoubleOrNull() ?: 0.0
    // For example, code "12345" with amount "10" passes, while "1234" or an amount of "0" keeps
    // the button disabled.
    val valid = code.length >= 5 && amt > 0

    Text(stringResource(R.string.cost_paybill_till), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
    Spacer(Modifier.height(8.dp))
    // Any change to the code also clears the previous result, so a card never describes inputs
    // that have since been edited.
    BpKeypadField(
        value = code,
        onValueChange = { code = it.filter { c -> c.isDigit() }; result = null },
        label = stringResource(R.string.cost_paybill_till),
        kind = BpKeypadKind.NUMBER,
    ) { ro, _ ->
        OutlinedTextField(
            value = code,
            onValueChange = { code = it.filter { c -> c.isDigit() }; result = null },
            modifier = Modifier.fillMaxWidth(),
            readOnly = ro,
            placeholder = { Text("Paybill / Till number") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
        )
    }
    Spacer(Modifier.height(18.dp))
    Text(stringResource(R.string.cost_enter_amount), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
    Spacer(Modifier.height(8.dp))
    // Editing the amount likewise drops the stale result.
    BpKeypadField(
        value = amount,
        onValueChange = { amount = it.filter { c -> c.isDigit() || c == '.' }; result = null },
        label = stringResource(R.string.cost_enter_amount),
        kind = BpKeypadKind.DECIMAL,
    ) { ro, _ ->
        OutlinedTextField(
            value = amount,
            onValueChange = { amount = it.filter { c -> c.isDigit() || c == '.' }; result = null },
            modifier = Modifier.fillMaxWidth(),
            readOnly = ro,
            placeholder = { Text("0.00") },
            trailingIcon = { Text("$cur ", modifier = Modifier.padding(end = 10.dp)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
        )
    }
    Spacer(Modifier.height(24.dp))
    // The button is disabled while checking is true, which blocks a second concurrent lookup. The
    // click sets checking before launching, and the amount parsed at click time is passed in. The
    // scope from rememberCoroutineScope is cancelled if this calculator leaves composition.
    PrimaryButton(
        stringResource(R.string.cost_check_transaction),
        Modifier.fillMaxWidth(),
        enabled = valid && !checking,
        loading = checking,
        onClick = {
            checking = true
            scope.launch { LipaCalcLookup(vm, amt, codeState, resultState, checkingState)(this) }
        },
    )

    // The result card appears only once a lookup has stored a non-null LipaCost.
    result?.let { r ->
        Spacer(Modifier.height(20.dp))
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(MaterialTheme.colorScheme.surface)
                .padding(18.dp),
        ) {
            Text(r.name, fontWeight = FontWeight.Bold, fontSize = 17.sp)
            // Shows the kind label and short code on one line, joined by a middle dot.
            Text("${r.kindLabel} · ${r.shortCode}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            Spacer(Modifier.height(14.dp))
            // Each amount is prefixed with the currency code, for example "KES 1,000.00".
            CostRow(stringResource(R.string.cost_amount), "${sym} ${m2(r.amount)}")
            CostRow(stringResource(R.string.cost_transaction_cost), "${sym} ${m2(r.fee)}")
            CostRow(stringResource(R.string.cost_total), "${sym} ${m2(r.total)}")
        }
    }
}
