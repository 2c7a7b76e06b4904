/*
 * Lets the user view and edit an auto-invest rule held by AppViewModel and save it back. Each form
 * field is local state seeded from vm.autoInvest and keyed on it, so whenever a different rule is
 * read on recomposition, such as after the first-composition load, all edits are discarded and
 * reseeded. The detail inputs appear only while the rule is enabled, validity is recomputed on
 * every recomposition, and the button packs every field into an AutoInvestRule and hands
 * saveAutoInvest a callback that pops the back stack. ToggleRow draws the per-source switches and
 * FREQ supplies the frequency chips.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.AutoInvestRule
import com.galtatec.bridgepay.ui.BpKeypadKind
import com.galtatec.bridgepay.ui.BpKeypadField
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.vm.AppViewModel

// Auto-invest settings: enabled toggle, fixed-or-percent sizing,
// per-source toggles (send/paybill/buygoods) and a daily frequency cap.

@Composable
fun AutoInvestScreen(vm: AppViewModel, nav: NavController) {
    val existing = vm.autoInvest
    // With no rule loaded yet, the form starts switched off.
    val enabled = remember(existing) { mutableStateOf(existing?.enabled ?: false) }
    val mode = remember(existing) { mutableStateOf(existing?.mode ?: "fixed") }
    val amount = remember(existing) {
        // Zero or negative stored amounts fall back to "100", and the value is truncated for the
        // digit-only field, so 250.75 shows as "250".
        mutableStateOf(existing?.amount?.takeIf { it > 0 }?.toInt()?.toString() ?: "100")
    }
    val percent = remember(existing) {
        // Same seeding as amount with a fallback of "5", so a stored 7.9 shows as "7".
        mutableStateOf(existing?.percent?.takeIf { it > 0 }?.toInt()?.toString() ?: "5")
    }
    val onSend = remember(existing) { mutableStateOf(existing?.onSend ?: true) }
    val onPaybill = remember(existing) { mutableStateOf(existing?.onPaybill ?: true) }
    val onBuygoods = remember(existing) { mutableStateOf(existing?.onBuygoods ?: true) }
    // The default of 0 matches the "Unlimited" entry in FREQ, so a new rule starts with that chip
    // selected.
    val dailyCap = remember(existing) { mutableStateOf(existing?.dailyCap ?: 0) }

    // The Unit key runs the load once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) { vm.loadAutoInvest() }

    MoneyScaffold(stringResource(R.string.autoinv_title), nav) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = MaterialTheme.colorScheme.primaryContainer,
        ) {
            Text(
                stringResource(R.string.autoinv_explain),
                modifier = Modifier.padding(14.dp),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
            )
        }

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surface,
            content = { AutoInvestMasterSwitch(enabled)() },
        )

        // Hiding the inputs does not reset them, so their current values are still written into
        // the saved rule.
        if (enabled.value) {
            Text(
                stringResource(R.string.autoinv_how_much),
                fontWeight = FontWeight.SemiBold,
            )
            SingleChoiceSegmentedButtonRow(
                modifier = Modifier.fillMaxWidth(),
                content = { AutoInvestModeButtons(mode)(this) },
            )

            // Any mode other than "fixed" shows the percent input.
            if (mode.value == "fixed") {
                BpKeypadField(
                    value = amount.value,
                    onValueChange = { amount.value = it.filter { c -> c.isDigit() } },
                    label = stringResource(R.string.autoinv_amount_label),
                    kind = BpKeypadKind.NUMBER,
                    field = { ro, f -> AutoInvestAmountField(amount)(ro, f) },
                )
            } else {
                BpKeypadField(
                    value = percent.value,
                    onValueChange = { percentInput -> percent.value = percentInput.filter { it.isDigit() }.take(2) },
                    label = stringResource(R.string.autoinv_percent_label),
                    kind = BpKeypadKind.NUMBER,
                    field = { ro, f -> AutoInvestPercentField(percent)(ro, f) },
                )
            }

            Text(
                stringResource(R.string.autoinv_invest_on),
                fontWeight = FontWeight.SemiBold,
            )
            ToggleRow(stringResource(R.string.autoinv_send_money), onSend.value) {
                onSend.value = it
            }
            ToggleRow(stringResource(R.string.autoinv_pay_bill), onPaybill.value) {
                onPaybill.value = it
            }
            ToggleRow(stringResource(R.string.autoinv_buy_goods), onBuygoods.value) {
                onBuygoods.value = it
            }

            Text(
                stringResource(R.string.autoinv_how_often),
                fontWeight = FontWeight.SemiBold,
            )
            // Frequency chips, two per row.
            androidx.compose.foundation.layout.Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The five entries split into rows of two, two and one.
                FREQ.chunked(2).forEach { chunk ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A chip is selected only when its cap equals dailyCap exactly, so a
                        // stored cap missing from FREQ, such as 4, leaves no chip highlighted.
                        chunk.forEach { (cap, label) ->
                            FilterChip(
                                selected = dailyCap.value == cap,
                                onClick = { dailyCap.value = cap },
                                label = { AutoInvestFrequencyChipLabel(label)() },
                                shape = RoundedCornerShape(20.dp),
                            )
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(4.dp))
        // A disabled rule is always valid, so the user can turn auto-invest off whatever the other
        // fields hold.
        val valid = if (enabled.value) {
            // Only the active mode's field is checked. For example, fixed mode with an empty
            // amount gives 0 and blocks saving, and so does turning off all three sources.
            val n = if (mode.value == "fixed") amount.value.toIntOrNull() ?: 0
            else percent.value.toIntOrNull() ?: 0
            n > 0 && (onSend.value || onPaybill.value || onBuygoods.value)
        } else true

        // The label reflects the toggle, and the button stays disabled while vm.busy so a second
        // save cannot start. Both amount and percent are sent whatever the mode, and an empty
        // field becomes 0.0.
        PrimaryButton(
            if (enabled.value) stringResource(R.string.autoinv_save)
            else stringResource(R.string.autoinv_turn_off),
            enabled = valid && !vm.busy,
            loading = vm.busy,
            onClick = {
                val body = AutoInvestRule(
                    enabled = enabled.value,
                    mode = mode.value,
                    amount = amount.value.toDoubleOrNull() ?: 0.0,
                    percent = percent.value.toDoubleOrNull() ?: 0.0,
                    onSend = onSend.value,
                    onPaybill = onPaybill.value,
                    onBuygoods = onBuygoods.value,
                    dailyCap = dailyCap.value,
                )
                vm.saveAutoInvest(body) { nav.popBackStack() }
            },
        )
    }
}

/**
 * Stateless row: the caller owns the checked value and updates it through onChange.
 */
@Composable
private fun ToggleRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight takes up the remaining width, pushing the switch to the row's end.
            Text(label, modifier = Modifier.weight(1f))
            Switch(checked = checked, onCheckedChange = onChange)
        }
    }
}

/**
 * Pairs each daily cap with its chip label. The number is what gets stored and compared with
 * dailyCap, and the labels are literal strings rather than resources.
 */
private val FREQ = listOf(
    0 to "Unlimited",
    1 to "Once a day",
    2 to "Twice a day",
    3 to "Thrice a day",
    5 to "5× a day",
)
