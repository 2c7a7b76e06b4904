/*
 * Defines the quick-action catalogue and two Compose screens built on it: one that browses and
 * launches actions, and one that edits the user's chosen set. Both screens read the saved keys
 * from AppViewModel, fall back to DEFAULT_QA when that list is empty, and resolve each key to a
 * catalogue entry through qaByKey. Both apply the same search-and-category filter to
 * QUICK_ACTIONS, group the result by category and lay it out four tiles per row through the shared
 * QaTile. The edit screen works on a local copy of the keys and hands it to the view model only
 * when Save is tapped, then pops the back stack.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.CallReceived
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material.icons.outlined.Calculate
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material.icons.outlined.DataUsage
import androidx.compose.material.icons.outlined.EventRepeat
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.PhoneIphone
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.QrCode2
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material.icons.outlined.Redeem
import androidx.compose.material.icons.outlined.Savings
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material.icons.outlined.Wifi
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.vm.AppViewModel

/**
 * The Quick Actions screens.
 *
 *  • [AllQuickActionsScreen] — browse the full catalogue (search + category chips) and tap to
 *    open any feature.
 *  • [EditQuickActionsScreen] — choose up to 8 actions, reorder them (tap a selected tile, then
 *    a second one to swap), add from the catalogue, or remove.
 */

/** The full catalogue of quick actions, grouped by category. */
val QUICK_ACTIONS = listOf(
    QuickActionDef("send", "Send\nMoney", Icons.AutoMirrored.Outlined.Send, "send", Color(0xFF0F9E6E), "Transact", R.drawable.ic_pb_send),
    QuickActionDef("paybill", "Lipa na\nPesaBridge", Icons.AutoMirrored.Outlined.ReceiptLong, "paybill", Color(0xFF378ADD), "Transact", R.drawable.ic_pb_paybill),
    QuickActionDef("buygoods", "Buy\nGoods", Icons.Outlined.Storefront, "buygoods", Color(0xFFE0682B), "Transact", R.drawable.ic_pb_buygoods),
    QuickActionDef("withdraw", "Withdraw\nMoney", Icons.Outlined.AccountBalanceWallet, "withdraw", Color(0xFF7F77DD), "Transact", R.drawable.ic_pb_withdraw),
    QuickActionDef("request", "Request\nMoney", Icons.AutoMirrored.Outlined.CallReceived, "request", Color(0xFFD4537E), "Transact", R.drawable.ic_pb_request),
    QuickActionDef("bizpocket", "Biz\nPocket", Icons.Outlined.Payments, "bizpocket", Color(0xFF0F9E6E), "Transact"),
    QuickActionDef("billmanager", "Bill\nManager", Icons.Outlined.Receipt, "billmanager", Color(0xFF378ADD), "Transact"),
    QuickActionDef("costcalc", "Cost\nCalculator", Icons.Outlined.Calculate, "costcalc", Color(0xFF5B6470), "Transact"),
    QuickActionDef("international", "Send\nAbroad", Icons.Outlined.Public, "international", Color(0xFF2E9E54), "Transact", R.drawable.ic_pb_international),
    QuickActionDef("airtime", "Buy\nAirtime", Icons.Outlined.PhoneIphone, "airtime", Color(0xFF1FA7B8), "Airtime & Data", R.drawable.ic_pb_airtime),
    QuickActionDef("bundles", "Buy\nBundles", Icons.Outlined.DataUsage, "bundles", Color(0xFFE08A1E), "Airtime & Data"),
    QuickActionDef("tunukiwa", "Tunukiwa\nBundles", Icons.Outlined.Redeem, "bundles", Color(0xFFD4537E), "Airtime & Data"),
    QuickActionDef("monthly", "Go\nMonthly", Icons.Outlined.CalendarMonth, "bundles", Color(0xFF534AB7), "Airtime & Data"),
    QuickActionDef("makebundle", "Make Ur\nBundles", Icons.Outlined.Tune, "makebundle", Color(0xFF1FA7B8), "Airtime & Data"),
    QuickActionDef("boost", "BridgeBoost", Icons.Outlined.Bolt, "boost", Color(0xFF2E7CF6), "Financial", R.drawable.ic_pb_boost),
    QuickActionDef("points", "BridgePoints", Icons.Outlined.CardGiftcard, "points", Color(0xFFD4537E), "Financial"),
    QuickActionDef("grow", "Grow\nSavings", Icons.Outlined.Savings, "grow", Color(0xFF1D9E75), "Financial"),
    QuickActionDef("loans", "Loans", Icons.Outlined.AccountBalance, "loans", Color(0xFFE0682B), "Financial"),
    QuickActionDef("chama", "Chamas", Icons.Outlined.Groups, "chama", Color(0xFF7F77DD), "Financial"),
    QuickActionDef("autopay", "AutoPay", Icons.Outlined.EventRepeat, "autopay", Color(0xFF534AB7), "Financial"),
    QuickActionDef("internet", "Home\nInternet", Icons.Outlined.Wifi, "internet", Color(0xFF378ADD), "Home"),
    QuickActionDef("scanpay", "Scan to\nPay", Icons.Outlined.QrCodeScanner, "scanpay", Color(0xFF0F9E6E), "Other"),
    QuickActionDef("receiveqr", "Receive\n(QR)", Icons.Outlined.QrCode2, "receiveqr", Color(0xFF1D9E75), "Other"),
    QuickActionDef("discover", "More\nServices", Icons.Outlined.GridView, "quickactions", Color(0xFF5B6470), "Other", R.drawable.ic_pb_more),
)

/**
 * Eight keys, matching the cap the edit screen enforces; each one exists in QUICK_ACTIONS, so both
 * the empty-list fallback and Reset resolve to real tiles.
 */
val DEFAULT_QA = listOf("send", "paybill", "buygoods", "withdraw", "airtime", "request", "international", "discover")
/**
 * Linear search that returns the first entry with this key, or null for a key not in the
 * catalogue; callers either drop the nulls or rely on their keys having been filtered beforehand.
 */
fun qaByKey(key: String) = QUICK_ACTIONS.firstOrNull { it.key == key }

/** Small add/remove badge overlaying a tile. */
private enum class Badge { NONE, ADD, REMOVE }

// ───────────────────────────────────────── All Quick Actions ────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AllQuickActionsScreen(vm: AppViewModel, nav: NavController) {
    // The Unit key never changes, so this runs once each time the screen enters composition,
    // asking the view model to load the saved keys; while quickActionKeys is empty the defaults
    // are shown instead.
    LaunchedEffect(Unit) { vm.loadQuickActions() }
    var query by remember { mutableStateOf("") }
    var category by remember { mutableStateOf("All") }
    // Built once: "All" followed by each category in first-appearance order, which gives All,
    // Transact, Airtime & Data, Financial, Home, Other.
    val categories = remember { listOf("All") + QUICK_ACTIONS.map { it.category }.distinct() }
    // Recomputed on every recomposition from the view model's current keys; a saved key that
    // matches no catalogue entry is dropped by mapNotNull rather than causing a failure.
    val selected = (vm.quickActionKeys.ifEmpty { DEFAULT_QA }).mapNotNull { qaByKey(it) }

    Scaffold(
        topBar = { CenterAlignedTopAppBar(title = { Text("Quick Actions") }, navigationIcon = { BackBtn(nav) }) },
    ) { inner ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(inner)
                .padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState()),
        ) {
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                query, { query = it }, Modifier.fillMaxWidth(),
                placeholder = { Text("Search actions…") }, leadingIcon = { Icon(Icons.Outlined.Search, null) },
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
            )
            Spacer(Modifier.height(16.dp))
            // The selected strip and the category chips appear only while the search box is blank.
            // The category picked earlier still feeds the filter below during a search, so results
            // stay limited to that category even though the chips are hidden.
            if (query.isBlank()) {
                Surface(Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.surface, shape = RoundedCornerShape(18.dp)) {
                    Column(Modifier.padding(16.dp)) {
                        Text("HISTORIA — SELECTED ACTIONS", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(12.dp))
                        // Scrolls sideways so any number of selected actions fits in one row, each
                        // tile fixed at 56dp wide.
                        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(18.dp)) {
                            selected.forEach { a ->
                                Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.width(56.dp)) {
                                    // Tapping the round icon navigates straight to the entry's
                                    // route. Several entries share a route; for example, tunukiwa
                                    // and monthly both open "bundles".
                                    Box(
                                        Modifier.size(48.dp).clip(CircleShape).background(a.accent.copy(alpha = 0.15f))
                                            .clickable { nav.navigate(a.route) },
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        // A drawable resource takes precedence over the vector
                                        // icon when the entry has one; the label doubles as the
                                        // content description.
                                        if (a.iconRes != null) Icon(painterResource(a.iconRes), a.label, Modifier.size(22.dp), tint = a.accent)
                                        else Icon(a.icon, a.label, Modifier.size(22.dp), tint = a.accent)
                                    }
                                    // Line breaks in the label become spaces here, so the narrow
                                    // column wraps the text on its own within two lines.
                                    Text(a.label.replace("\n", " "), style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center, maxLines = 2, modifier = Modifier.padding(top = 4.dp))
                                }
                            }
                        }
                    }
                }
                Spacer(Modifier.height(16.dp))
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(categories) { c ->
                        FilterChip(selected = category == c, onClick = { category = c }, label = { Text(c) }, shape = CircleShape)
                    }
                }
                Spacer(Modifier.height(12.dp))
            }
            // An entry passes when it is in the chosen category (or the category is All) and, for
            // a non-blank query, its label with newlines turned into spaces contains the query,
            // ignoring case. For example, "send mo" matches "Send\nMoney" only because of that
            // replacement.
            val visible = QUICK_ACTIONS.filter {
                (category == "All" || it.category == category) &&
                    (query.isBlank() || it.label.replace("\n", " ").contains(query, ignoreCase = true))
            }
            // groupBy keeps categories in the order they first appear in the filtered list, so the
            // headings follow catalogue order.
            visible.groupBy { it.category }.forEach { (cat, items) ->
                Text(cat, fontWeight = FontWeight.Bold, fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp, bottom = 6.dp))
                // Four tiles per row: Transact's nine entries give rows of 4, 4 and 1.
                items.chunked(4).forEach { row ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                        row.forEach { a ->
                            Box(Modifier.weight(1f)) {
                                // Browse mode draws no badge, so onBadge is a no-op and a tap only
                                // navigates.
                                QaTile(a, Badge.NONE,
                                    onClick = { nav.navigate(a.route) }, onBadge = {})
                            }
                        }
                        // Pads a short row with weighted spacers so every tile keeps a quarter of
                        // the width; the lone last Transact tile gets three spacers.
                        repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                    Spacer(Modifier.height(10.dp))
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

// ──────────────────────────────────────── Edit Quick Actions ───────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditQuickActionsScreen(vm: AppViewModel, nav: NavController) {
    // Local working copy of the selection
    val initial = remember { vm.quickActionKeys.ifEmpty { DEFAULT_QA }.filter { qaByKey(it) != null } }
    // Every key in this list names a catalogue entry. The initial keys are filtered against the
    // catalogue, Reset adds only DEFAULT_QA, and additions use a catalogue entry's own key.
    val selected = remember { mutableStateListOf<String>().apply { addAll(initial) } }
    var query by remember { mutableStateOf("") }
    var category by remember { mutableStateOf("All") }
    // Null means no tap is pending. It is cleared after each second tap and when the pending tile
    // is removed.
    var swapFrom by remember { mutableStateOf<String?>(null) } // key waiting for a second tap to swap with
    val categories = remember { listOf("All") + QUICK_ACTIONS.map { it.category }.distinct() }

    // Only the Save action passes the edits on, sending a plain copy of the working list to
    // saveQuickActions before leaving the screen.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Edit Quick Actions") },
                navigationIcon = { BackBtn(nav) },
                actions = { TextButton(onClick = { vm.saveQuickActions(selected.toList()); nav.popBackStack() }) { Text("Save") } },
            )
        },
    ) { inner ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(inner)
                .padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState()),
        ) {
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                query, { query = it }, Modifier.fillMaxWidth(),
                placeholder = { Text("Search actions…") }, leadingIcon = { Icon(Icons.Outlined.Search, null) },
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
            )
            Spacer(Modifier.height(16.dp))
            // Selected actions — tap two to swap them, the badge removes one
            Surface(Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.surface, shape = RoundedCornerShape(18.dp)) {
                Column(Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The count is shown against the cap of 8 that the catalogue section below
                        // enforces.
                        Text("Selected (${selected.size}/8)", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        // Reset restores DEFAULT_QA in the working copy only and leaves swapFrom
                        // as it is. A pending key that is no longer in the list is then handled by
                        // the index check in the swap.
                        Text("Reset", color = MaterialTheme.colorScheme.primary, modifier = Modifier.clickable { selected.clear(); selected.addAll(DEFAULT_QA) })
                    }
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Tap one action, then tap another to swap places. The × removes it.",
                        style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.height(12.dp))
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                        // Iterates a copy of the list taken during this composition, so swaps and
                        // removals made in the callbacks cause a fresh pass instead of changing
                        // the collection being read.
                        items(selected.toList()) { key ->
                            val a = qaByKey(key)!!
                            Box(Modifier.width(70.dp)) {
                                // The × badge removes the key. If that key was the pending swap
                                // source, it also clears swapFrom, so a later tap does not refer
                                // to a missing key.
                                QaTile(
                                    a = a,
                                    badge = Badge.REMOVE,
                                    selectedForSwap = swapFrom == key,
                                    onClick = {
                                        val from = swapFrom
                                        if (from == null) swapFrom = key
                                        else {
                                            // The swap works by position. With [send, paybill,
                                            // airtime], tapping send and then airtime gives
                                            // [airtime, paybill, send]. Tapping the same tile
                                            // twice finds the same index, so it only clears the
                                            // pending tap.
                                            val fi = selected.indexOf(from); val ti = selected.indexOf(key)
                                            // If either key has left the list, for example after
                                            // Reset, indexOf returns -1 and nothing moves, but the
                                            // pending tap is still cleared below.
                                            if (fi >= 0 && ti >= 0) { selected[fi] = key; selected[ti] = from }
                                            swapFrom = null
                                        }
                                    },
                                    onBadge = { selected.remove(key); if (swapFrom == key) swapFrom = null },
                                )
                            }
                        }
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(categories) { c -> FilterChip(selected = category == c, onClick = { category = c }, label = { Text(c) }, shape = CircleShape) }
            }
            Spacer(Modifier.height(12.dp))
            // Evaluated on each recomposition, so removing one of eight selected tiles immediately
            // lets new ones be added again.
            val full = selected.size >= 8
            val visible = QUICK_ACTIONS.filter {
                (category == "All" || it.category == category) &&
                    (query.isBlank() || it.label.replace("\n", " ").contains(query, ignoreCase = true))
            }
            visible.groupBy { it.category }.forEach { (cat, items) ->
                Text(cat, fontWeight = FontWeight.Bold, fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp, bottom = 6.dp))
                items.chunked(4).forEach { row ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                        row.forEach { a ->
                            val isSel = a.key in selected
                            Box(Modifier.weight(1f)) {
                                // dimmed parses as isSel || (full && !isSel), which is true
                                // whenever the tile is already selected or eight keys are chosen.
                                // Both the tile and its badge add only in the undimmed case, so
                                // tapping a dimmed tile does nothing.
                                QaTile(
                                    a = a,
                                    badge = if (isSel) Badge.NONE else Badge.ADD,
                                    dimmed = isSel || full && !isSel,
                                    onClick = { if (!isSel && !full) selected.add(a.key) },
                                    onBadge = { if (!isSel && !full) selected.add(a.key) },
                                )
                            }
                        }
                        repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                    Spacer(Modifier.height(10.dp))
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

// ──────────────────────────────────────────────── shared tile ──────────────────────────────────────

@Composable
private fun QaTile(
    a: QuickActionDef,
    badge: Badge,
    dimmed: Boolean = false,
    selectedForSwap: Boolean = false,
    onClick: () -> Unit,
    onBadge: () -> Unit,
) {
    // Dimming scales every colour in the tile. Text and icon drop to 0.4 opacity, and the icon
    // background drops from 0.15 to 0.06.
    val alpha = if (dimmed) 0.4f else 1f
    // TopEnd alignment places the badge, drawn after the column, over the tile's top-right corner.
    Box(contentAlignment = Alignment.TopEnd) {
        // Clip comes before border and clickable, so the swap outline and the press ripple follow
        // the 12dp rounded shape. Padding comes after clickable, so it lies inside the tappable
        // area.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .then(if (selectedForSwap) Modifier.border(2.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(12.dp)) else Modifier)
                .clickable(onClick = onClick)
                .padding(horizontal = 2.dp, vertical = 8.dp),
        ) {
            Box(
                Modifier.size(48.dp).clip(CircleShape).background(a.accent.copy(alpha = 0.15f * alpha)),
                contentAlignment = Alignment.Center,
            ) {
                if (a.iconRes != null) Icon(painterResource(a.iconRes), a.label, Modifier.size(22.dp), tint = a.accent.copy(alpha = alpha))
                else Icon(a.icon, a.label, Modifier.size(22.dp), tint = a.accent.copy(alpha = alpha))
            }
            Spacer(Modifier.height(5.dp))
            // The label keeps its newline here, so two-word labels break at that point within the
            // two-line limit.
            Text(
                a.label, color = MaterialTheme.colorScheme.onSurface.copy(alpha = alpha),
                fontSize = 11.sp, textAlign = TextAlign.Center, lineHeight = 13.sp, maxLines = 2,
            )
        }
        // Only ADD and REMOVE draw a badge; with NONE, onBadge can never be triggered.
        if (badge != Badge.NONE) {
            // ADD uses the theme's primary colour with a plus sign, and REMOVE uses a fixed red
            // with a minus sign; the icon is white in both cases.
            val (bg, icon) = if (badge == Badge.ADD) MaterialTheme.colorScheme.primary to Icons.Filled.Add
                             else Color(0xFFD43C3C) to Icons.Filled.Remove
            // The badge has its own clickable drawn above the tile, so a tap on the badge runs
            // onBadge rather than the tile's onClick.
            Box(
                Modifier.padding(top = 2.dp, end = 6.dp).size(20.dp).clip(CircleShape).background(bg).clickable(onClick = onBadge),
                contentAlignment = Alignment.Center,
            ) { Icon(icon, null, Modifier.size(14.dp), tint = Color.White) }
        }
    }
}
