/*
 * Compose screens for BridgePoints. PointsScreen shows the balance card, five action buttons,
 * placeholder deal chips and two statement lists. PointsActionScreen runs the action chosen there.
 * The two screens share state only through the view model: a tapped action writes its key into
 * vm.pointsMode before navigating to "pointsaction", and the action screen branches on that key.
 * Point-moving actions ask for a PIN, call the matching view-model method, then pop back. The
 * calculator instead asks the view model how many points an amount would earn.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Calculate
import androidx.compose.material.icons.outlined.Redeem
import androidx.compose.material.icons.outlined.Send
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material.icons.outlined.VolunteerActivism
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.PointsEntry
import com.galtatec.bridgepay.ui.BpField
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.vm.AppViewModel

private val PointsPink = Color(0xFFD4537E)

/**
 * The keys must match the modes PointsActionScreen tests. An unknown key falls into that screen's
 * else branches, which show the redeem title and button and call pointsRedeem.
 */
private val pointsActions = listOf(
    PointsAction("redeem", R.string.points_action_redeem, Icons.Outlined.Redeem),
    PointsAction("transfer", R.string.points_action_transfer, Icons.Outlined.Send),
    PointsAction("donate", R.string.points_action_donate, Icons.Outlined.VolunteerActivism),
    PointsAction("pay", R.string.points_action_pay, Icons.Outlined.Storefront),
    PointsAction("calc", R.string.points_action_calc, Icons.Outlined.Calculate),
)

/** Causes points can be donated to. */
private val pointsCauses = listOf("Kenya Red Cross", "Children's Home Fund", "Tree Planting Drive")

/** BridgePoints: the balance and its cash value, the actions, deals, and the earned and redeemed statements. */
@Composable
fun PointsScreen(vm: AppViewModel, nav: NavController) {
    // Reloads every time this screen enters composition, unlike the action screen, which loads
    // only when nothing is cached.
    LaunchedEffect(Unit) { vm.loadPoints() }
    val st = vm.pointsStatus
    val cur = st?.currency ?: "KES"
    var tab by remember { mutableIntStateOf(0) }
    MoneyScaffold(stringResource(R.string.points_your_bridgepoints), nav) {
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(PointsPink).padding(18.dp)) {
            Text(stringResource(R.string.points_you_have), color = Color.White.copy(alpha = .85f), fontSize = 13.sp)
            // A missing status shows 0 points and a cash value of 0.0 rather than a loading state.
            Text(stringResource(R.string.points_n_points, st?.balance ?: 0), color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Black)
            Text(stringResource(R.string.points_in_value, money(st?.cashValue ?: 0.0, cur)), color = Color.White, fontSize = 13.sp)
            Text(stringResource(R.string.points_earned_redeemed, st?.lifetimeEarned ?: 0, st?.lifetimeRedeemed ?: 0),
                color = Color.White.copy(alpha = .85f), fontSize = 12.sp)
        }
        Row(Modifier.fillMaxWidth()) {
            // Each action takes an equal share of the row through weight(1f), so five actions each
            // get a fifth.
            pointsActions.forEach { a ->
                Column(Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).clickable { vm.pointsMode = a.key; nav.navigate("pointsaction") }
                    .padding(vertical = 4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Surface(shape = CircleShape, color = PointsPink.copy(alpha = 0.14f)) {
                        Icon(a.icon, null, Modifier.padding(12.dp).size(22.dp), tint = PointsPink)
                    }
                    Text(stringResource(a.labelRes), fontSize = 11.sp, textAlign = TextAlign.Center, maxLines = 2)
                }
            }
        }
        // Deals: partners where points will be spent.
        Text(stringResource(R.string.points_deal_redeem), fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf(R.string.points_deal_dining, R.string.points_deal_retail, R.string.points_deal_travel).forEach { d ->
                val soon = stringResource(R.string.points_deals_coming_soon)
                // The message is read into soon outside onClick because stringResource is
                // composable and cannot be called inside the click lambda. The chips do nothing
                // else.
                Surface(onClick = { vm.setSnackbar(soon) }, shape = RoundedCornerShape(50), color = MaterialTheme.colorScheme.surfaceVariant) {
                    Text(stringResource(d), Modifier.padding(horizontal = 14.dp, vertical = 8.dp), fontSize = 13.sp)
                }
            }
        }
        Text(stringResource(R.string.points_statements), fontWeight = FontWeight.Bold)
        SegmentedTabs(listOf(stringResource(R.string.points_tab_accumulation), stringResource(R.string.points_tab_redemption)), tab) { tab = it }
        // Tab 0 lists accumulation and tab 1 redemption. The empty text below follows the same
        // index.
        val rows = if (tab == 0) vm.pointsAccum else vm.pointsRedeemed
        if (rows.isEmpty()) Text(stringResource(if (tab == 0) R.string.points_empty_accum else R.string.points_empty_redeem),
            fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        rows.forEach { PointsRow(it) }
    }
}

/**
 * One statement line: the label and date take the remaining width on the left, and the signed
 * points sit on the right.
 */
@Composable
private fun PointsRow(e: PointsEntry) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(e.label, fontSize = 14.sp)
            Text(e.date, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Any direction other than "in" gets a minus sign and the Down colour. "%,d" groups
        // thousands, so 12500 points in reads "+12,500".
        Text((if (e.direction == "in") "+" else "-") + "%,d".format(e.points), color = if (e.direction == "in") Up else Down, fontWeight = FontWeight.SemiBold)
    }
}

/** One points action, chosen by [AppViewModel.pointsMode]: redeem, transfer, donate, pay or the calculator. */
@Composable
fun PointsActionScreen(vm: AppViewModel, nav: NavController) {
    // Loads only when no status is cached, so returning from PointsScreen reuses its data.
    LaunchedEffect(Unit) { if (vm.pointsStatus == null) vm.loadPoints() }
    val mode = vm.pointsMode
    val st = vm.pointsStatus
    val cur = st?.currency ?: "KES"
    val have = st?.balance ?: 0
    var points by remember { mutableStateOf("") }
    var target by remember { mutableStateOf("") }
    var cause by remember { mutableStateOf<String?>(null) }
    var amount by remember { mutableStateOf("") }
    var earn by remember { mutableIntStateOf(0) }
    var askPin by remember { mutableStateOf(false) }
    // Empty or non-numeric text, or a value beyond Int range, gives null and so 0, which keeps the
    // button disabled.
    val n = points.toIntOrNull() ?: 0
    // Any mode not listed, including "redeem", gets the redeem title. The button label below
    // follows the same rule.
    val title = when (mode) {
        "transfer" -> R.string.points_title_transfer
        "donate" -> R.string.points_title_donate
        "pay" -> R.string.points_title_pay
        "calc" -> R.string.points_title_calc
        else -> R.string.points_title_redeem
    }
    MoneyScaffold(stringResource(title), nav) {
        Text(stringResource(R.string.points_you_have) + " " + stringResource(R.string.points_n_points, have), fontWeight = FontWeight.SemiBold)
        if (mode == "calc") {
            // Decimal input for the calculator: digits and dots only.
            BpField(amount, { v -> amount = v.filter { it.isDigit() || it == '.' } }, stringResource(R.string.points_amount_label), KeyboardType.Decimal)
            // Asks the server each time the amount changes.
            LaunchedEffect(amount) { earn = vm.pointsCalc(amount.toDoubleOrNull() ?: 0.0) }
            Text(stringResource(R.string.points_you_would_earn, earn), fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // Ends the content here in calc mode, so the points field, max line and action button
            // never appear for the calculator.
            return@MoneyScaffold
        }
        when (mode) {
            "transfer" -> BpField(target, { target = it }, stringResource(R.string.points_recipient_phone), KeyboardType.Phone)
            "pay" -> BpField(target, { target = it.filter(Char::isDigit) }, stringResource(R.string.points_paybill_till), KeyboardType.Number)
            "donate" -> {
                Text(stringResource(R.string.points_choose_cause), fontWeight = FontWeight.Bold)
                pointsCauses.forEach { c ->
                    Row(Modifier.fillMaxWidth().clickable { cause = c }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = cause == c, onClick = { cause = c })
                        Text(c)
                    }
                }
            }
        }
        // Digits only, so n below never sees a sign or separator.
        BpField(points, { v -> points = v.filter(Char::isDigit) }, stringResource(R.string.points_field_label), KeyboardType.Number)
        Text(stringResource(R.string.points_field_max, have), fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        if (mode == "redeem") {
            // Redeem preview: 200 points at 0.5 per point shows 100.0. With no status the rate is
            // 0.0, so the preview reads zero.
            Text(stringResource(R.string.points_value_equals, money(n * (st?.kesPerPoint ?: 0.0), cur)), fontSize = 13.sp)
        }
        // Transfer and pay need a non-blank target, donate needs a chosen cause, and redeem needs
        // only a positive count.
        val ready = n > 0 && when (mode) { "transfer", "pay" -> target.isNotBlank(); "donate" -> cause != null; else -> true }
        val button = when (mode) {
            "transfer" -> R.string.points_btn_send
            "donate" -> R.string.points_btn_donate
            "pay" -> R.string.points_btn_pay
            else -> R.string.points_btn_redeem
        }
        // Only opens the PIN dialog. The action itself runs in onConfirm below.
        PrimaryButton(stringResource(button), enabled = ready && !vm.busy, loading = vm.busy) { askPin = true }
    }
    // Read during composition for the same reason as the deal text: the redeem callback runs
    // outside composition. The value-equals string is reused as the credited message.
    val credited = stringResource(R.string.points_value_equals)
    // The dialog closes before the call starts. Each action gets done, which pops back. Transfer
    // normalises the typed phone, while pay passes the digits as typed. Redeem first shows the
    // credited cash returned by the callback, then pops back.
    PinDialog(open = askPin, onDismiss = { askPin = false }, onConfirm = { pin ->
        askPin = false
        val done: () -> Unit = { nav.popBackStack() }
        when (mode) {
            "transfer" -> vm.pointsTransfer(pin, normalizeMsisdn(target), n, done)
            "donate" -> vm.pointsDonate(pin, cause.orEmpty(), n, done)
            "pay" -> vm.pointsPay(pin, target, n, done)
            else -> vm.pointsRedeem(pin, n) { cash -> vm.setSnackbar(credited.format(money(cash, cur))); done() }
        }
    })
}
