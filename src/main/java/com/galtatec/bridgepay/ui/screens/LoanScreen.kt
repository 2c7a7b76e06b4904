/*
 * Compose screens for a user's loans: a list with an inline application form, and a detail view
 * with balance, repayment entry and installment schedule. LoanScreen asks AppViewModel to load
 * loans. A tapped loan is handed over by calling vm.loadLoan before navigating to "loandetail",
 * where LoanDetailScreen reads vm.currentLoan rather than a route argument. Loan data and the busy
 * flag come from the view model; the composables keep only input text and toggle flags. A
 * repayment is sent only after a PIN is entered in PinDialog.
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
import com.galtatec.bridgepay.data.LoanProduct
import com.galtatec.bridgepay.ui.BpField
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.ui.formatMoney
import com.galtatec.bridgepay.vm.AppViewModel

@Composable
fun LoanScreen(vm: AppViewModel, nav: NavController) {
    // Keyed on Unit, so this runs each time the screen enters composition (for example on
    // returning from the detail screen), but not on recomposition.
    LaunchedEffect(Unit) { vm.loadLoans() }
    // Held with remember, so it survives recomposition but starts false again whenever the screen
    // re-enters composition.
    var applying by remember { mutableStateOf(false) }
    MoneyScaffold(stringResource(R.string.loan_title), nav) {
        Text(
            stringResource(R.string.loan_subtitle),
            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp
        )

        // A single button both opens and closes the form; its label follows applying.
        PrimaryButton(
            text = stringResource(if (applying) R.string.loan_close else R.string.loan_apply_cta),
            enabled = true,
            onClick = { applying = !applying }
        )

        // The lambda is the form's onDone, which it passes to applyLoan as the success callback,
        // so the form closes only after the view model reports completion.
        if (applying) ApplyLoanForm(vm) { applying = false }

        if (vm.loans.isNotEmpty()) {
            Text(stringResource(R.string.loan_my_loans), fontWeight = FontWeight.Bold)
            vm.loans.forEach { l ->
                Surface(
                    modifier = Modifier.fillMaxWidth().clickable {
                        // The id reaches the detail screen only through this call, since the route
                        // carries no argument.
                        vm.loadLoan(l.id); nav.navigate("loandetail")
                    },
                    shape = RoundedCornerShape(16.dp),
                    color = MaterialTheme.colorScheme.surface,
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(l.product, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                                Text(formatMoney(l.principal, l.currency), fontWeight = FontWeight.Bold, fontSize = 18.sp)
                            }
                            // Raw state codes go through stateLabel; a code it does not know is
                            // shown unchanged.
                            Text(stateLabel(l.state), color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                        }
                        // Only disbursed loans show an outstanding balance here.
                        if (l.state == "disbursed") {
                            Text(stringResource(R.string.loan_balance) + " " + formatMoney(l.outstanding, l.currency),
                                color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ApplyLoanForm(vm: AppViewModel, onDone: () -> Unit) {
    // Starts unselected and is filled by the effect below once products are available.
    var product by remember { mutableStateOf<LoanProduct?>(null) }
    var amount by remember { mutableStateOf("") }
    // Re-runs whenever vm.loanProducts changes, but the null check keeps a product the user
    // already picked instead of resetting it to the first entry.
    LaunchedEffect(vm.loanProducts) { if (product == null) product = vm.loanProducts.firstOrNull() }

    // Empty or unparseable text counts as 0.0; the input filter allows several dots, so "1.2.3"
    // parses to null, becomes 0.0 and keeps the apply button disabled.
    val amt = amount.toDoubleOrNull() ?: 0.0
    // Copied into a local val so it can be smart-cast; product is a delegated var and cannot be.
    val p = product
    // Total to repay: principal plus interest and fee, both given as percentages of the amount
    val repayable = if (p != null) amt + (amt * p.interestRate / 100.0) + (amt * p.feePct / 100.0) else 0.0

    Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(stringResource(R.string.loan_choose_product), fontWeight = FontWeight.Bold)
            // Selection is compared by id, so a product stays highlighted even if the list is
            // rebuilt with new objects carrying the same ids.
            vm.loanProducts.forEach { pr ->
                Surface(
                    modifier = Modifier.fillMaxWidth().clickable { product = pr },
                    shape = RoundedCornerShape(12.dp),
                    color = if (product?.id == pr.id) MaterialTheme.colorScheme.primaryContainer
                    else MaterialTheme.colorScheme.surface
                ) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text(pr.name, fontWeight = FontWeight.Bold)
                        Text("Rate ${pr.interestRate}% · ${pr.termCount} ${pr.frequency}(s)",
                            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                    }
                }
            }
            // Non-digit characters other than '.' are dropped as typed, so letters, signs and
            // commas never reach the amount.
            BpField(amount, { v -> amount = v.filter { it.isDigit() || it == '.' } },
                stringResource(R.string.loan_amount), keyboardType = KeyboardType.Decimal)
            // The estimate is shown only when it means something. Example: amount 1000,
            // interestRate 10, feePct 2 gives 1000 + 100 + 20 = 1120; the percentages are applied
            // once to the whole amount, whatever termCount is.
            if (amt > 0 && p != null) {
                Text(
                    stringResource(R.string.loan_repay_estimate,
                        formatMoney(repayable, p.currency), p.termCount, p.frequency),
                    color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp
                )
            }
            // The p!! in onClick relies on enabled requiring p != null. Both p and amt are the
            // values from the composition that drew the button, and !vm.busy blocks a second
            // submit while a request is running.
            PrimaryButton(
                text = stringResource(R.string.loan_apply),
                enabled = p != null && amt > 0 && !vm.busy,
                onClick = { vm.applyLoan(p!!.id, amt) { onDone() } }
            )
        }
    }
}

@Composable
fun LoanDetailScreen(vm: AppViewModel, nav: NavController) {
    // Null until the view model has a loan loaded, which drives the loading branch below.
    val l = vm.currentLoan
    var repay by remember { mutableStateOf("") }
    var askPin by remember { mutableStateOf(false) }
    // Re-fetches when the screen enters composition with a loan, and again whenever the loan id
    // changes; with a null loan nothing is requested here.
    LaunchedEffect(l?.id) { l?.let { vm.loadLoan(it.id) } }
    MoneyScaffold(l?.product ?: stringResource(R.string.loan_detail_title), nav) {
        // Returning from the content lambda skips the rest of the body, but PinDialog below is
        // outside the scaffold and is still composed.
        if (l == null) { Text(stringResource(R.string.loan_loading)); return@MoneyScaffold }
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = MaterialTheme.colorScheme.primaryContainer
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(stringResource(R.string.loan_outstanding),
                    color = MaterialTheme.colorScheme.onPrimaryContainer)
                Text(formatMoney(l.outstanding, l.currency), fontWeight = FontWeight.Bold, fontSize = 28.sp,
                    color = MaterialTheme.colorScheme.onPrimaryContainer)
                Row {
                    // Weight 1 pushes the principal text to the row's end.
                    Text("${stringResource(R.string.loan_paid)} ${formatMoney(l.totalPaid, l.currency)}",
                        color = MaterialTheme.colorScheme.onPrimaryContainer, fontSize = 12.sp,
                        modifier = Modifier.weight(1f))
                    Text("${stringResource(R.string.loan_principal)} ${formatMoney(l.principal, l.currency)}",
                        color = MaterialTheme.colorScheme.onPrimaryContainer, fontSize = 12.sp)
                }
            }
        }

        // Repayment input is offered only for disbursed loans, matching the balance shown on the
        // list screen.
        if (l.state == "disbursed") {
            Text(stringResource(R.string.loan_make_repayment), fontWeight = FontWeight.Bold)
            BpField(repay, { v -> repay = v.filter { it.isDigit() || it == '.' } },
                stringResource(R.string.loan_amount_to_repay), keyboardType = KeyboardType.Decimal)
            // The button only opens the PIN dialog; no repayment is sent until the PIN is
            // confirmed.
            PrimaryButton(
                text = stringResource(R.string.loan_repay),
                enabled = (repay.toDoubleOrNull() ?: 0.0) > 0 && !vm.busy,
                onClick = { askPin = true }
            )
        }

        if (l.schedule.isNotEmpty()) {
            Text(stringResource(R.string.loan_repayment_schedule), fontWeight = FontWeight.Bold)
            // Installment state is shown as the raw code, not through stateLabel.
            l.schedule.forEach { i ->
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    color = MaterialTheme.colorScheme.surface,
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
                ) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        Row {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(stringResource(R.string.loan_installment, i.sequence),
                                    fontWeight = FontWeight.SemiBold)
                                Text(i.state, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                            }
                            Text(formatMoney(i.total, l.currency), fontWeight = FontWeight.Bold)
                        }
                        // The due date is printed as stored, with the paid amount in the loan's
                        // currency.
                        Text("${i.dueDate} · ${stringResource(R.string.loan_paid)} " +
                                formatMoney(i.paid, l.currency),
                            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                    }
                }
            }
        }
    }

    // Confirm closes the dialog first, then re-reads the amount from the current text and checks
    // the loan again. The input is cleared only in repayLoan's callback, so on failure the entered
    // amount stays in the field.
    PinDialog(open = askPin, onDismiss = { askPin = false }, onConfirm = { pin ->
        askPin = false
        val amt = repay.toDoubleOrNull() ?: 0.0
        if (l != null && amt > 0) vm.repayLoan(l.id, amt, pin) { repay = "" }
    })
}

/**
 * Maps server state codes to fixed display labels; any other code falls through and is returned as
 * it is.
 */
private fun stateLabel(s: String) = when (s) {
    "disbursed" -> "Active"
    "closed" -> "Cleared"
    "approved" -> "Approved"
    "submitted" -> "Pending review"
    "rejected" -> "Declined"
    "written_off" -> "Written off"
    else -> s
}
