/*
 * Draws the chama screens: a list of the user's chamas with inline create and join forms, and a
 * detail screen for one chama. Tapping a list entry first calls vm.loadChama with its id and then
 * navigates to "chamadetail". The detail screen reads vm.currentChama and shows a loading text
 * while it is null. The create form sends type and frequency codes picked by tab index from two
 * fixed lists. On the detail screen, the contribute and pay-out buttons only record which action
 * is pending, and a shared PIN dialog sends it for the open cycle.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.ui.BpField
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.ui.formatMoney
import com.galtatec.bridgepay.vm.AppViewModel

/**
 * The codes sent to createChama. The tabs are built from this same list, so a tab's index picks
 * its code, and reordering the list reorders both together.
 */
private val CHAMA_TYPES = listOf("merry-go-round", "investment", "welfare")
/**
 * Index 1 ("monthly") is the form's default.
 */
private val CHAMA_FREQUENCIES = listOf("weekly", "monthly")

/**
 * Capitalises only the first character for display, for example "merry-go-round" becomes
 * "Merry-go-round". An empty string stays empty.
 */
private fun label(code: String) = code.replaceFirstChar { it.uppercase() }

/** Route chama: my chamas, and the forms to create one or join one by its code. */
@Composable
fun ChamaScreen(vm: AppViewModel, nav: NavController) {
    // Refreshes the list each time this screen enters composition.
    LaunchedEffect(Unit) { vm.loadChamas() }
    // 0: no form, 1: create, 2: join.
    var form by remember { mutableIntStateOf(0) }
    MoneyScaffold(stringResource(R.string.chama_my_chamas), nav) {
        Text(stringResource(R.string.chama_intro), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Each button toggles its own form: tapping the open one closes it (back to 0), and
            // tapping the other switches straight to it. For example, with create open (1),
            // tapping join gives 2.
            PrimaryButton(stringResource(R.string.chama_new), Modifier.weight(1f)) { form = if (form == 1) 0 else 1 }
            PrimaryButton(stringResource(R.string.chama_join_a_chama), Modifier.weight(1f)) { form = if (form == 2) 0 else 2 }
        }
        // Each form's onDone sets form back to 0. Removing the form from composition drops its
        // remembered fields, so it reopens empty.
        if (form == 1) CreateChamaForm(vm) { form = 0 }
        if (form == 2) JoinChamaForm(vm) { form = 0 }

        if (vm.chamas.isEmpty()) {
            Text(stringResource(R.string.chama_empty), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // loadChama is called before navigating so the detail screen starts its load already on
        // the way. The detail screen shows loading until currentChama is set.
        vm.chamas.forEach { ch ->
            Surface(
                modifier = Modifier.fillMaxWidth().clickable { vm.loadChama(ch.id); nav.navigate("chamadetail") },
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.surface,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
            ) {
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(ch.name, fontWeight = FontWeight.Bold)
                        // The type and frequency codes are shown through label, so they read
                        // capitalised.
                        Text(stringResource(R.string.chama_summary, label(ch.type), label(ch.frequency)),
                            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                        Text(stringResource(R.string.chama_members_count, ch.members),
                            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                    }
                    Text(formatMoney(ch.poolBalance, ch.currency), fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

/**
 * A tinted card with a bold title that stacks the form fields 10 dp apart.
 */
@Composable
private fun FormCard(title: String, content: @Composable () -> Unit) {
    Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(title, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

@Composable
private fun CreateChamaForm(vm: AppViewModel, onDone: () -> Unit) {
    var name by remember { mutableStateOf("") }
    var type by remember { mutableIntStateOf(0) }
    // Starts on "monthly", the second entry of CHAMA_FREQUENCIES.
    var frequency by remember { mutableIntStateOf(1) }
    var amount by remember { mutableStateOf("") }
    // An empty or unparseable amount counts as 0.0, which keeps the create button disabled.
    val amt = amount.toDoubleOrNull() ?: 0.0
    FormCard(stringResource(R.string.chama_create_chama)) {
        BpField(name, { name = it }, stringResource(R.string.chama_name_label))
        Text(stringResource(R.string.chama_type), fontSize = 13.sp)
        SegmentedTabs(CHAMA_TYPES.map(::label), type) { type = it }
        Text(stringResource(R.string.chama_frequency), fontSize = 13.sp)
        SegmentedTabs(CHAMA_FREQUENCIES.map(::label), frequency) { frequency = it }
        // Only digits and dots survive each edit, as in the other amount fields.
        BpField(amount, { v -> amount = v.filter { it.isDigit() || it == '.' } },
            stringResource(R.string.chama_contribution_amount), keyboardType = KeyboardType.Decimal)
        // Creating needs a non-blank name, a positive amount and an idle view model. The name is
        // sent trimmed.
        PrimaryButton(stringResource(R.string.chama_create), enabled = name.isNotBlank() && amt > 0 && !vm.busy) {
            vm.createChama(name.trim(), CHAMA_TYPES[type], CHAMA_FREQUENCIES[frequency], amt) { onDone() }
        }
    }
}

@Composable
private fun JoinChamaForm(vm: AppViewModel, onDone: () -> Unit) {
    var code by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    FormCard(stringResource(R.string.chama_join_with_code)) {
        // Every edit is trimmed and upper-cased, so typing " ab12" stores "AB12" and a trailing
        // space never stays.
        BpField(code, { code = it.trim().uppercase() }, stringResource(R.string.chama_code_label))
        // Left blank, the member contributes the chama's own amount.
        BpField(amount, { v -> amount = v.filter { it.isDigit() || it == '.' } },
            stringResource(R.string.chama_contribution_amount), keyboardType = KeyboardType.Decimal)
        // Only the code is required; the amount can stay blank.
        PrimaryButton(stringResource(R.string.chama_join), enabled = code.isNotBlank() && !vm.busy) {
            // A blank or unparseable amount is sent as 0.0.
            vm.joinChama(code, amount.toDoubleOrNull() ?: 0.0) { onDone() }
        }
    }
}

/** Route chamadetail: pool, the open cycle (contribute; pay out for the treasurer), members and cycles. */
@Composable
fun ChamaDetailScreen(vm: AppViewModel, nav: NavController) {
    val ch = vm.currentChama
    // "contribute" or "payout" while the PIN is asked for.
    var askPin by remember { mutableStateOf<String?>(null) }
    MoneyScaffold(ch?.name ?: stringResource(R.string.chama_loading), nav) {
        // Returning from the content lambda ends only the scaffold body. The PIN dialog below is
        // still composed.
        if (ch == null) { Text(stringResource(R.string.chama_loading)); return@MoneyScaffold }
        val muted = MaterialTheme.colorScheme.onSurfaceVariant
        Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = MaterialTheme.colorScheme.primaryContainer) {
            Column(Modifier.padding(16.dp)) {
                Text(stringResource(R.string.chama_group_pool), color = MaterialTheme.colorScheme.onPrimaryContainer)
                Text(formatMoney(ch.poolBalance, ch.currency), fontWeight = FontWeight.Bold, fontSize = 28.sp,
                    color = MaterialTheme.colorScheme.onPrimaryContainer)
                Text(stringResource(R.string.chama_pool_meta, ch.members, ch.code),
                    color = MaterialTheme.colorScheme.onPrimaryContainer, fontSize = 12.sp)
            }
        }
        Text(stringResource(R.string.chama_your_contribution, formatMoney(ch.myContribution, ch.currency), ch.frequency))

        // The open-cycle card is shown only when the chama has a nextCycle.
        ch.nextCycle?.let { cy ->
            Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.chama_cycle, cy.sequence), fontWeight = FontWeight.Bold)
                    Text(stringResource(R.string.chama_next_payout, cy.payoutDate, cy.recipients.joinToString()), color = muted, fontSize = 13.sp)
                    Text(stringResource(R.string.chama_cycle_collected, formatMoney(cy.collected, ch.currency),
                        formatMoney(cy.expected, ch.currency)), color = muted, fontSize = 13.sp)
                    // The button only marks what the PIN is for; the request is sent from the
                    // dialog.
                    PrimaryButton(stringResource(R.string.chama_contribute), enabled = !vm.busy) { askPin = "contribute" }
                    if (ch.isTreasurer) {
                        // Pay out is shown only to the treasurer and is enabled only once the
                        // cycle has collected something.
                        PrimaryButton(stringResource(R.string.chama_pay_out), enabled = cy.collected > 0 && !vm.busy) { askPin = "payout" }
                    }
                }
            }
        }

        Text(stringResource(R.string.chama_rotation_schedule), fontWeight = FontWeight.Bold)
        // Members are listed in ascending rotation order, each prefixed with that number.
        ch.membersList.sortedBy { it.rotation }.forEach { m ->
            Column {
                Row {
                    Text("${m.rotation}. ${m.name}", Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                    // Only the role "treasurer" gets the treasurer label; any other role reads as
                    // member.
                    Text(stringResource(if (m.role == "treasurer") R.string.chama_treasurer else R.string.chama_member),
                        color = MaterialTheme.colorScheme.primary, fontSize = 12.sp)
                }
                Text(stringResource(R.string.chama_member_contributes, formatMoney(m.contribution, ch.currency)) + " · " +
                    stringResource(R.string.chama_member_got, formatMoney(m.received, ch.currency)), color = muted, fontSize = 12.sp)
            }
        }
        // Cycles already paid out, newest first; the open one is shown above.
        ch.cycles.filter { it.id != ch.nextCycle?.id }.sortedByDescending { it.sequence }.forEach { cy ->
            Row {
                Column(Modifier.weight(1f)) {
                    Text(stringResource(R.string.chama_cycle, cy.sequence), fontWeight = FontWeight.SemiBold)
                    // The cycle state is capitalised with label like the other codes.
                    Text("${cy.payoutDate} · ${cy.recipients.joinToString()} · ${label(cy.state)}", color = muted, fontSize = 12.sp)
                }
                Text(formatMoney(cy.collected, ch.currency))
            }
        }
        // Only features whose flag is true are listed. Each key has underscores turned to spaces
        // and is capitalised, so "some_feature" reads "Some feature".
        val features = ch.features.filterValues { it }.keys
        if (features.isNotEmpty()) {
            Text(stringResource(R.string.chama_features), fontWeight = FontWeight.Bold)
            Text(features.joinToString(" · ") { label(it.replace('_', ' ')) }, color = muted, fontSize = 12.sp)
        }
    }

    // The pending action is read before askPin is cleared, and the chama and open cycle are looked
    // up when the PIN is confirmed. If either is missing, nothing is sent. Any value other than
    // "payout" is treated as a contribution, which gets an empty completion callback.
    PinDialog(open = askPin != null, onDismiss = { askPin = null }, onConfirm = { pin ->
        val what = askPin
        askPin = null
        val cy = ch?.nextCycle
        if (ch != null && cy != null) {
            if (what == "payout") vm.payoutChama(cy.id, ch.id, pin) else vm.contributeChama(cy.id, ch.id, pin) {}
        }
    })
}
