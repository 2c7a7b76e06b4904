package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.InsurancePolicy
import com.galtatec.bridgepay.data.InsuranceProduct
import com.galtatec.bridgepay.ui.BpField
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.ui.formatMoney
import com.galtatec.bridgepay.vm.AppViewModel
import org.json.JSONObject
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/** A rounded card of the insurance screens. */
@Composable
private fun InsCard(onClick: (() -> Unit)? = null, content: @Composable () -> Unit) {
    // The card is clickable only when onClick is given, so display-only cards get no ripple or
    // click semantics.
    Surface(
        Modifier.fillMaxWidth().let { if (onClick != null) it.clickable(onClick = onClick) else it },
        shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceVariant, content = content,
    )
}

/** "KES 50.00 a week" or "… a month". */
@Composable
private fun premiumText(premium: Double, frequency: String, currency: String): String =
    stringResource(if (frequency == "week") R.string.insurance_per_week else R.string.insurance_per_month, formatMoney(premium, currency))

/**
 * Daily benefit, maximum nights and funeral benefit all use the product's own currency.
 */
@Composable
private fun benefitsText(p: InsuranceProduct): String =
    stringResource(R.string.insurance_policy_benefits, formatMoney(p.dailyBenefit, p.currency), p.maxNights, formatMoney(p.funeralBenefit, p.currency))

/** The status badge of a policy: active, lapsed or in its waiting period. */
@Composable
private fun PolicyBadge(state: String) {
    // Any state other than "active" or "lapsed", including empty or unknown values, shows as
    // waiting.
    val (txt, col) = when (state) {
        "active" -> stringResource(R.string.insurance_status_active) to Up
        "lapsed" -> stringResource(R.string.insurance_status_lapsed) to Down
        else -> stringResource(R.string.insurance_status_waiting) to Color(0xFFD98A14)
    }
    // The badge uses the status colour at 14% alpha behind full-colour text, the same as the claim
    // badge.
    Box(Modifier.clip(RoundedCornerShape(8.dp)).background(col.copy(alpha = 0.14f)).padding(horizontal = 10.dp, vertical = 3.dp)) {
        Text(txt, color = col, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/** The paid-until date after one more premium period from [from]. */
private fun nextPeriod(from: LocalDate, frequency: String): LocalDate = if (frequency == "week") from.plusWeeks(1) else from.plusMonths(1)

/** Bridge Cover hub: my cover (state, paid until), plans to choose, links to claims, hospitals and how it works. */
@Composable
fun InsuranceScreen(vm: AppViewModel, nav: NavController) {
    // Keyed on Unit, so policies and products reload each time this screen enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) { vm.loadInsurance() }
    MoneyScaffold(stringResource(R.string.insurance_title), nav) {
        Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = Teal) {
            Column(Modifier.padding(18.dp)) {
                Text(stringResource(R.string.insurance_hero_brand), color = Color.White, fontWeight = FontWeight.Bold, fontSize = 20.sp)
                Text(stringResource(R.string.insurance_hero_tagline), color = Color.White.copy(alpha = 0.85f))
            }
        }
        Text(stringResource(R.string.insurance_my_cover), fontWeight = FontWeight.Bold, fontSize = 17.sp)
        if (vm.insPolicies.isEmpty()) Text(stringResource(R.string.insurance_no_active_cover), color = MaterialTheme.colorScheme.onSurfaceVariant)
        vm.insPolicies.forEach { p -> PolicyCard(p, vm, nav) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each pair maps a label to the route that nav.open receives.
            listOf(R.string.insurance_link_my_claims to "ins_claims", R.string.insurance_link_hospitals to "ins_hospitals",
                R.string.insurance_link_how_it_works to "ins_faq").forEach { (label, route) ->
                OutlinedButton(onClick = { nav.open(route) }) { Text(stringResource(label), fontSize = 12.sp) }
            }
        }
        Text(stringResource(R.string.insurance_choose_cover), fontWeight = FontWeight.Bold, fontSize = 17.sp)
        // An empty product list always reads as loading, so a load that returns no plans keeps
        // showing this text.
        if (vm.insProducts.isEmpty()) Text(stringResource(R.string.insurance_loading_plans), color = MaterialTheme.colorScheme.onSurfaceVariant)
        vm.insProducts.forEach { prod ->
            InsCard {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(prod.name, fontWeight = FontWeight.Bold)
                        Text(premiumText(prod.premium, prod.frequency, prod.currency), color = Teal, fontWeight = FontWeight.SemiBold)
                    }
                    Text(prod.description, fontSize = 13.sp)
                    Text(benefitsText(prod), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                    Text(stringResource(R.string.insurance_waiting_period_note, prod.waitingDays), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                    // The label reads "get cover" while there are no policies and "add cover" once
                    // there is one, followed by the plan name.
                    PrimaryButton(stringResource(if (vm.insPolicies.isEmpty()) R.string.insurance_get_cover else R.string.insurance_add_cover) + " · " + prod.name) {
                        // The product goes on the view model before navigating, because
                        // InsBuyScreen reads it from there and shows only its title without it.
                        vm.selectedInsProduct = prod; nav.open("ins_buy")
                    }
                }
            }
        }
    }
}

@Composable
private fun PolicyCard(p: InsurancePolicy, vm: AppViewModel, nav: NavController) {
    InsCard {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(p.name, fontWeight = FontWeight.Bold)
                PolicyBadge(p.state)
            }
            p.paidUntil?.let { Text(stringResource(R.string.insurance_cover_paid_until, it), fontSize = 13.sp) }
            Text(premiumText(p.premium, p.frequency, p.currency), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The policy id must be set before opening, because the pay and claim screens look
                // the policy up by vm.selectedPolicyId.
                OutlinedButton(onClick = { vm.selectedPolicyId = p.id; nav.open("ins_paypremium") }) {
                    Text(stringResource(R.string.insurance_pay_premium), fontSize = 12.sp)
                }
                OutlinedButton(onClick = { vm.selectedPolicyId = p.id; nav.open("ins_claim") }) {
                    Text(stringResource(R.string.insurance_file_claim), fontSize = 12.sp)
                }
            }
        }
    }
}

/** Buy the chosen plan: the package, a beneficiary, then the PIN; the first premium is charged to the wallet. */
@Composable
fun InsBuyScreen(vm: AppViewModel, nav: NavController) {
    val prod = vm.selectedInsProduct
    var benName by remember { mutableStateOf("") }
    var benPhone by remember { mutableStateOf("") }
    var askPin by remember { mutableStateOf(false) }
    MoneyScaffold(stringResource(R.string.insurance_buy_cover), nav) {
        // This returns only from the content lambda. PinDialog below is still composed, but askPin
        // stays false because no buy button is drawn.
        if (prod == null) return@MoneyScaffold
        Text(stringResource(R.string.insurance_package), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        InsCard {
            Column(Modifier.padding(14.dp)) {
                Text(prod.name, fontWeight = FontWeight.Bold)
                Text(premiumText(prod.premium, prod.frequency, prod.currency), color = Teal)
                Text(benefitsText(prod), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
        }
        Text(stringResource(R.string.insurance_beneficiary_label), fontWeight = FontWeight.SemiBold)
        BpField(benName, { benName = it }, stringResource(R.string.insurance_beneficiary_name))
        BpField(benPhone, { benPhone = it }, stringResource(R.string.insurance_beneficiary_phone), KeyboardType.Phone)
        // The shown date is worked out on the device as today plus one period. Monthly plans use
        // plusMonths, which clamps to the last valid day: bought on the 31st before a 30-day
        // month, it shows the 30th.
        Text(stringResource(R.string.insurance_pays_for_cover, formatMoney(prod.premium, prod.currency),
            nextPeriod(LocalDate.now(), prod.frequency).toString()), fontSize = 13.sp)
        // Only the beneficiary name is required. The phone may stay blank.
        PrimaryButton(stringResource(R.string.insurance_buy_cover), enabled = benName.isNotBlank() && !vm.busy, loading = vm.busy) { askPin = true }
    }
    // The dialog closes before the purchase starts. A blank phone is sent as an empty string, and
    // any other phone goes through normalizeMsisdn.
    PinDialog(open = askPin, onDismiss = { askPin = false }, onConfirm = { pin ->
        askPin = false
        vm.buyInsurance(pin, prod?.code.orEmpty(), benName.trim(), benPhone.trim().let { if (it.isBlank()) it else normalizeMsisdn(it) }) { nav.popBackStack() }
    })
}

/** Pay one more premium period of the selected policy (or renew a lapsed one); the paid-until date moves on. */
@Composable
fun InsPayPremiumScreen(vm: AppViewModel, nav: NavController) {
    // The id is looked up in the loaded policies. When nothing matches, the screen shows only its
    // title.
    val p = vm.insPolicies.firstOrNull { it.id == vm.selectedPolicyId }
    var askPin by remember { mutableStateOf(false) }
    MoneyScaffold(stringResource(R.string.insurance_pay_premium), nav) {
        if (p == null) return@MoneyScaffold
        InsCard {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) { Text(p.name, fontWeight = FontWeight.Bold); PolicyBadge(p.state) }
                p.paidUntil?.let { Text(stringResource(R.string.insurance_currently_paid_until, it)) }
                Text(premiumText(p.premium, p.frequency, p.currency), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
        }
        val amount = formatMoney(p.premium, p.currency)
        // The lapsed check comes first, so a lapsed weekly or monthly policy gets the renew label,
        // not "another week/month".
        val label = when {
            p.state == "lapsed" -> stringResource(R.string.insurance_renew, amount)
            p.frequency == "week" -> stringResource(R.string.insurance_another_week, amount)
            else -> stringResource(R.string.insurance_another_month, amount)
        }
        PrimaryButton(label, enabled = !vm.busy, loading = vm.busy) { askPin = true }
    }
    // p is the policy found in this composition. The payment is skipped if none was found.
    PinDialog(open = askPin, onDismiss = { askPin = false }, onConfirm = { pin ->
        askPin = false
        if (p != null) vm.payInsPremium(pin, p.id) { nav.popBackStack() }
    })
}

/** A hospital or funeral claim on one of my policies, filed with [AppViewModel.fileInsClaim]. */
@Composable
fun InsClaimScreen(vm: AppViewModel, nav: NavController) {
    // Seeded from vm.selectedPolicyId only on first composition. Later changes to that field do
    // not move the selection.
    var policyId by remember { mutableStateOf(vm.selectedPolicyId) }
    var tab by remember { mutableStateOf(0) }
    var hospital by remember { mutableStateOf("") }
    var admitted by remember { mutableStateOf("") }
    var discharged by remember { mutableStateOf("") }
    var deceased by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }
    // Falls back to the first policy when the id matches none, for example when the screen is
    // opened from the claims list.
    val policy = vm.insPolicies.firstOrNull { it.id == policyId } ?: vm.insPolicies.firstOrNull()
    // Nights between the two dates once both parse, else null.
    val nights = runCatching { ChronoUnit.DAYS.between(LocalDate.parse(admitted.trim()), LocalDate.parse(discharged.trim())).toInt() }
        .getOrNull()?.takeIf { it > 0 }
    MoneyScaffold(stringResource(R.string.insurance_file_claim), nav) {
        Text(stringResource(R.string.insurance_claiming_on), fontWeight = FontWeight.SemiBold)
        vm.insPolicies.forEach { p ->
            Row(Modifier.fillMaxWidth().clickable { policyId = p.id }, verticalAlignment = Alignment.CenterVertically) {
                // Compares against the resolved policy, not policyId, so the fallback policy shows
                // as checked.
                RadioButton(selected = p.id == policy?.id, onClick = { policyId = p.id })
                Text(p.name, Modifier.weight(1f))
                PolicyBadge(p.state)
            }
        }
        // Tab 0 is hospital and tab 1 is funeral. Switching tabs keeps the other tab's fields, but
        // only the current tab's fields are sent.
        SegmentedTabs(listOf(stringResource(R.string.insurance_type_hospital), stringResource(R.string.insurance_type_funeral)), tab) { tab = it }
        if (tab == 0) {
            BpField(hospital, { hospital = it }, stringResource(R.string.insurance_hospital_name))
            BpField(admitted, { admitted = it }, stringResource(R.string.insurance_admission_date))
            BpField(discharged, { discharged = it }, stringResource(R.string.insurance_discharge_date))
            if (policy != null) {
                Text(stringResource(R.string.insurance_pay_per_night, formatMoney(policy.dailyBenefit, policy.currency)), fontSize = 13.sp)
                Text(stringResource(R.string.insurance_nights_used, policy.nightsUsed, policy.maxNights), fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // nights is also null for a same-day or reversed stay, because takeIf drops zero and
            // negative counts. Admission and discharge three days apart in yyyy-MM-dd form show 3.
            nights?.let { Text(stringResource(R.string.insurance_nights_count, it), fontWeight = FontWeight.SemiBold) }
        } else {
            BpField(deceased, { deceased = it }, stringResource(R.string.insurance_deceased_name))
            if (policy != null) Text(stringResource(R.string.insurance_pay_funeral_benefit, formatMoney(policy.funeralBenefit, policy.currency)), fontSize = 13.sp)
        }
        BpField(notes, { notes = it }, stringResource(R.string.insurance_notes_optional))
        // A hospital claim needs a hospital name and a positive night count. A funeral claim needs
        // a deceased name. Notes are optional either way.
        val ready = policy != null && if (tab == 0) hospital.isNotBlank() && nights != null else deceased.isNotBlank()
        PrimaryButton(stringResource(R.string.insurance_submit_claim), enabled = ready && !vm.busy, loading = vm.busy) {
            // policy!! relies on the button being enabled only when policy is non-null.
            val body = JSONObject().put("policy_id", policy!!.id).put("type", if (tab == 0) "hospital" else "funeral").put("notes", notes.trim())
            if (tab == 0) body.put("hospital", hospital.trim()).put("admission_date", admitted.trim()).put("discharge_date", discharged.trim())
            else body.put("deceased_name", deceased.trim())
            // Opens the claims list and removes ins_claim from the back stack, so back from the
            // list does not return to the filled form.
            vm.fileInsClaim(body) { nav.navigate("ins_claims") { popUpTo("ins_claim") { inclusive = true } } }
        }
    }
}

/** My claims and their states, newest first. */
@Composable
fun InsClaimsScreen(vm: AppViewModel, nav: NavController) {
    // Reloads on each entry, so a claim filed just before the redirect appears in the list.
    LaunchedEffect(Unit) { vm.loadInsClaims() }
    MoneyScaffold(stringResource(R.string.insurance_link_my_claims), nav) {
        if (vm.insClaims.isEmpty()) Text(stringResource(R.string.insurance_no_claims), color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The plain Column supplies the ColumnScope that InsClaimCardBody takes, and the body adds
        // its own padding.
        vm.insClaims.forEach { c -> InsCard { Column { InsClaimCardBody(c)(this) } } }
        PrimaryButton(stringResource(R.string.insurance_file_claim)) { nav.open("ins_claim") }
    }
}

/** Accredited hospitals, searched by name or town on the server. */
@Composable
fun InsHospitalsScreen(vm: AppViewModel, nav: NavController) {
    var q by remember { mutableStateOf("") }
    // The effect restarts on every change to q, including the empty query on first show, so each
    // keystroke asks the server again.
    LaunchedEffect(q) { vm.loadInsHospitals(q) }
    MoneyScaffold(stringResource(R.string.insurance_accredited_hospitals), nav) {
        BpField(q, { q = it }, stringResource(R.string.insurance_search_hospital))
        Text(stringResource(R.string.insurance_hospitals_note), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        vm.insHospitals.forEach { h ->
            InsCard {
                Column(Modifier.padding(14.dp)) {
                    Text(h.name, fontWeight = FontWeight.Bold)
                    Text("${h.town}, ${h.county} · ${h.level}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                    if (h.phone.isNotBlank()) Text(h.phone, fontSize = 12.sp)
                }
            }
        }
    }
}

/** How it works: the questions and answers, by category. */
@Composable
fun InsFaqScreen(vm: AppViewModel, nav: NavController) {
    LaunchedEffect(Unit) { vm.loadInsFaq() }
    MoneyScaffold(stringResource(R.string.insurance_link_how_it_works), nav) {
        // groupBy keeps categories in first-seen order and keeps the item order within each
        // category.
        vm.insFaq.groupBy { it.category }.forEach { (cat, items) ->
            Text(cat, fontWeight = FontWeight.Bold, fontSize = 17.sp)
            items.forEach { f ->
                InsCard {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(f.question, fontWeight = FontWeight.SemiBold)
                        Text(f.answer, fontSize = 13.sp)
                    }
                }
            }
        }
    }
}
