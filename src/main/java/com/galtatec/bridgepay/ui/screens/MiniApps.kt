/*
 * Builds the mini-apps directory screen in Jetpack Compose: a header block with a wallet card, a
 * promotional carousel, a search box, category chips and a grid/list switch, followed by the app
 * launchers. MiniAppsScreen merges a fixed finance group with categories from vm.catalog into
 * Group and Entry values. It picks which entries to show from the search text, the chosen chip and
 * any category requested through vm.discoverCategory. Each Entry carries its own open lambda, so
 * AppTile and AppRow only call vm.lock() and then that lambda. PromoPager reads vm.promos and
 * falls back to PromoFallback's three fixed cards when that list is empty.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.AutoMode
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.EventRepeat
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Savings
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.material.icons.filled.SignalCellularAlt
import androidx.compose.material.icons.filled.Stars
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.ViewAgenda
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.ui.Dots
import com.galtatec.bridgepay.vm.AppViewModel
import kotlinx.coroutines.delay

/* ── brand palette ──────── */
private val PALETTE = listOf(
    Color(0xFF1D9E75), Color(0xFF378ADD), Color(0xFFEF9F27), Color(0xFFD4537E),
    Color(0xFF7F77DD), Color(0xFFD85A30), Color(0xFF0F9E6E), Color(0xFF534AB7),
)
/**
 * Gradients for promo cards, picked by page position modulo the list length; PromoFallback has
 * three cards, so there the fourth brush is not reached.
 */
private val PROMO_BRUSHES = listOf(
    Brush.linearGradient(listOf(Color(0xFFEFA21F), Color(0xFFE0791C))),   // BridgeShop — warm
    Brush.linearGradient(listOf(Color(0xFF1E63C9), Color(0xFF123E8A))),   // Roaming — blue
    Brush.linearGradient(listOf(Color(0xFF12A06A), Color(0xFF0A6E84))),   // Invest — green
    Brush.linearGradient(listOf(Color(0xFF534AB7), Color(0xFF362C8F))),   // extra promo
)

/* ── one launchable mini-app ────────── */
private class Entry(val name: String, val color: Int, val icon: ImageVector? = null, val open: () -> Unit)

/** A titled section of the directory. */
private class Group(val name: String, val entries: List<Entry>)

/**
 * Mini-apps tab: a promotional pager, search, category chips and a
 * 4-column grid (or list) of apps.
 */
@Composable
fun MiniAppsScreen(vm: AppViewModel, nav: NavController) {
    // Keyed on Unit, so loadCatalog runs once each time the screen enters composition, not on
    // every recomposition; until then the screen draws with whatever vm.catalog already holds.
    LaunchedEffect(Unit) { vm.loadCatalog() }
    // Search text, chosen chip and view mode are held with remember, so they reset to empty, the
    // first category and grid view whenever the screen leaves and re-enters composition.
    var query by remember { mutableStateOf("") }
    var catIndex by remember { mutableStateOf(0) }
    var gridView by remember { mutableStateOf(true) }

    // Static, always-present launchables — the finance hub.
    val financial = Group(stringResource(R.string.miniapps_cat_financial), listOf(
        Entry("BridgeInvest", 0, Icons.Filled.TrendingUp) { nav.navigate("bridgeinvest") },
        Entry(stringResource(R.string.miniapps_bridgesave), 6, Icons.Filled.Savings) { nav.navigate("grow") },
        Entry(stringResource(R.string.miniapps_auto_invest), 0, Icons.Filled.AutoMode) { nav.navigate("autoinvest") },
        Entry("BridgeBoost", 2, Icons.Filled.Bolt) { nav.navigate("boost") },
        Entry(stringResource(R.string.miniapps_tuunza_insurance), 6, Icons.Filled.HealthAndSafety) { nav.navigate("insurance") },
        Entry(stringResource(R.string.miniapps_international), 1, Icons.Filled.Public) { nav.navigate("international") },
        Entry(stringResource(R.string.miniapps_buy_bundles), 4, Icons.Filled.SignalCellularAlt) { nav.navigate("bundles") },
        Entry(stringResource(R.string.miniapps_bill_manager), 2, Icons.Filled.Description) { nav.navigate("billmanager") },
        Entry(stringResource(R.string.miniapps_cost_calculator), 7, Icons.Filled.Calculate) { nav.navigate("costcalc") },
        Entry("BridgePoints", 3, Icons.Filled.Stars) { nav.navigate("points") },
        Entry("BridgeTrade", 0, Icons.Filled.ShowChart) { nav.navigate("trade") },
        Entry(stringResource(R.string.miniapps_home_internet), 1, Icons.Filled.Wifi) { nav.navigate("internet") },
        Entry("AutoPay", 5, Icons.Filled.EventRepeat) { nav.navigate("autopay") },
        Entry(stringResource(R.string.miniapps_chamas), 3, Icons.Filled.Groups) { nav.navigate("chama") },
        Entry(stringResource(R.string.miniapps_loans), 2, Icons.Filled.Payments) { nav.navigate("loans") },
        Entry(stringResource(R.string.miniapps_receive_qr), 6, Icons.Filled.QrCode2) { nav.navigate("receiveqr") },
        Entry(stringResource(R.string.miniapps_statements), 7, Icons.Filled.Article) { nav.navigate("statement") },
    ))

    // Backend categories → services; each opens the service screen.
    val groups = listOf(financial) + vm.catalog.map { c ->
        Group(c.category, c.services.map { s ->
            Entry(s.name, s.color) { vm.selectedService = s; nav.open("service") }
        })
    }
    // Honour a category requested from Discover (e.g. "Internet").
    val targetIndex = vm.discoverCategory?.let { dc ->
        groups.indexOfFirst { it.name.equals(dc, ignoreCase = true) }
    }?.takeIf { it >= 0 } ?: catIndex
    // With groups named Financial, Internet and TV and a Discover request of "internet",
    // indexOfFirst gives 1 and that chip is selected. A request matching nothing gives -1, takeIf
    // turns it into null, and catIndex is used instead. The clamp guards a catIndex left over from
    // a longer catalog; the finance group is always first, so groups.size - 1 is at least 0.
    val safeIndex = targetIndex.coerceIn(0, groups.size - 1)
    // The Discover request is cleared when a chip is tapped or this screen leaves composition.
    DisposableEffect(Unit) { onDispose { vm.discoverCategory = null } }

    // A non-blank query searches every group at once and ignores the chip. distinctBy keeps the
    // first entry of each name, so a fixed finance entry wins over a catalog service with the same
    // name. A query of only spaces counts as blank and shows the chosen category.
    val flat = if (query.isNotBlank())
        groups.flatMap { it.entries }.distinctBy { it.name }
            .filter { it.name.contains(query, ignoreCase = true) }
    else groups[safeIndex].entries

    // Four fixed columns; the header and the list view each take a full line through
    // GridItemSpan(maxLineSpan), so only grid tiles share a row.
    LazyVerticalGrid(
        columns = GridCells.Fixed(4), modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // The whole header is one full-width grid item, so it scrolls together with the apps
        // rather than staying pinned.
        item(span = { GridItemSpan(maxLineSpan) }) {
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                TopMiniAppsHeader(onBack = { nav.popBackStack() }, onQr = { nav.open("scanpay") })
                WalletBalanceCard(vm, nav)
                PromoPager(vm, nav)
                Text(stringResource(R.string.miniapps_pay_buy_stream), fontWeight = FontWeight.Bold, fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant, letterSpacing = 0.8.sp)
                // SearchField holds no state; each keystroke is written back into query, which
                // recomputes flat on the next composition.
                SearchField(query) { query = it }
                // A chip tap also clears the search so the chosen category is what appears. It
                // clears the Discover request too, so targetIndex falls back to the new catIndex
                // instead of the requested category.
                CategoryChips(groups.map { it.name }, safeIndex) { catIndex = it; query = ""; vm.discoverCategory = null }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Spacer(Modifier.weight(1f)); ViewToggle(gridView) { gridView = it }
                }
            }
        }
        // In grid mode each entry is its own lazy item one column wide, so the 17 finance entries
        // fill four full rows and put one tile on a fifth.
        if (gridView) {
            items(flat, span = { GridItemSpan(1) }) { e ->
                AppTile(vm, e)
            }
        } else {
            // In list mode all rows sit in one full-span item and are composed together, not
            // lazily one by one.
            item(span = { GridItemSpan(maxLineSpan) }) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) { flat.forEach { AppRow(vm, it) } }
            }
        }
    }
}

/**
 * Stateless text box: the caller owns the value and receives every edit through onChange, and
 * singleLine keeps Enter from adding a new line.
 */
@Composable
private fun SearchField(value: String, onChange: (String) -> Unit) {
    OutlinedTextField(value = value, onValueChange = onChange, modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(stringResource(R.string.miniapps_search_apps)) },
        leadingIcon = { Icon(Icons.Filled.Search, null) }, keyboardOptions = KeyboardOptions(), singleLine = true,
        shape = RoundedCornerShape(16.dp), colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = MaterialTheme.colorScheme.surface,
            unfocusedContainerColor = MaterialTheme.colorScheme.surface,
            unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant))
}

/** Auto-rotating promo pager. */
@Composable
private fun PromoPager(vm: AppViewModel, nav: NavController) {
    // Backend promos take over when present; otherwise show the three default
    // orientation cards (BridgeShop / Roaming / Invest) so the carousel is never empty.
    val promos = vm.promos
    // An empty promo list hands over to the three fixed cards and returns early, so the pager
    // state below is created only when backend promos exist.
    if (promos.isEmpty()) {
        PromoFallback(vm, nav)
        return
    }
    // pageCount is a lambda read on demand, so a change in promos.size is picked up without a new
    // state object.
    val pager = rememberPagerState(pageCount = { promos.size })
    // Keyed on promos.size and pager, so the rotation loop restarts when the number of promos
    // changes and is cancelled when this composable leaves composition.
    LaunchedEffect(promos.size, pager) {
        // Every 4.5 seconds the pager moves one page on and wraps with modulo: with three promos,
        // page 2 goes to (2 + 1) % 3 = 0. A tick that comes while the user is dragging is skipped,
        // and a single promo never scrolls.
        while (true) { delay(4500); if (!pager.isScrollInProgress && promos.size > 1) pager.animateScrollToPage((pager.currentPage + 1) % promos.size) }
    }
    Column(horizontalAlignment = Alignment.Start) {
        // The end padding lets the next card peek in at the right edge, showing that the row can
        // be swiped.
        HorizontalPager(pager, contentPadding = PaddingValues(end = 24.dp), pageSpacing = 12.dp) { i ->
            val p = promos[i]
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp),
                color = Color.Transparent) { promoCard(vm, p, nav) }
        }
        // The dot indicator follows pager.currentPage and appears only when there is more than one
        // page to move between.
        if (promos.size > 1) { Spacer(Modifier.height(8.dp)); Dots(promos.size, pager.currentPage, Modifier.align(Alignment.CenterHorizontally)) }
    }
}

/** The three orientation cards shown when no backend promos are configured. */
@Composable
private fun PromoFallback(vm: AppViewModel, nav: NavController) {
    // Each Triple holds a title, a subtitle and the click action; the BridgeShop title stays
    // literal while the other texts come from string resources.
    val cards = listOf(
        Triple("BridgeShop", stringResource(R.string.miniapps_promo_shop_sub)) { nav.navigate("discover") },
        Triple(stringResource(R.string.miniapps_promo_roaming_title), stringResource(R.string.miniapps_promo_roaming_sub)) { nav.navigate("international") },
        Triple(stringResource(R.string.miniapps_promo_invest_title), stringResource(R.string.miniapps_promo_invest_sub)) { nav.navigate("bridgeinvest") },
    )
    // Unlike PromoPager, this pager has no auto-advance loop, so it moves only when swiped.
    val pager = rememberPagerState(pageCount = { cards.size })
    Column(horizontalAlignment = Alignment.Start) {
        HorizontalPager(pager, contentPadding = PaddingValues(end = 24.dp), pageSpacing = 12.dp) { i ->
            val (title, sub, open) = cards[i]
            // Modifier order matters here. clip comes before background and clickable, so the fill
            // and the ripple follow the rounded corners. padding comes after clickable, so the
            // whole card, padding included, is the tap target.
            Box(modifier = Modifier.fillMaxWidth().height(150.dp).clip(RoundedCornerShape(22.dp))
                .background(PROMO_BRUSHES[i % PROMO_BRUSHES.size]).clickable(onClick = open).padding(18.dp),
                contentAlignment = Alignment.TopStart) {
                // The text is pinned to the bottom-left corner of the 150dp card, although the Box
                // itself aligns content to the top start.
                Column(Modifier.align(Alignment.BottomStart)) {
                    Text(title, color = Color.White, fontWeight = FontWeight.Black, fontSize = 18.sp)
                    Spacer(Modifier.height(4.dp)); Text(sub, color = Color.White.copy(alpha = 0.92f), fontSize = 13.sp)
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        // The dots are always shown here because the fixed list always has three cards.
        Dots(cards.size, pager.currentPage, Modifier.align(Alignment.CenterHorizontally))
    }
}

/** Scrollable category pill row. */
@Composable
private fun CategoryChips(names: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    // names and selected both come from the same groups list in MiniAppsScreen, so index i here is
    // the same index that onSelect sends back as catIndex.
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(names.size) { i ->
            val sel = i == selected
            // A 999dp corner radius is larger than half the chip height, so the shape is drawn as
            // a full pill.
            Box(modifier = Modifier.clip(RoundedCornerShape(999.dp))
                .background(if (sel) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant)
                .clickable { onSelect(i) }.padding(horizontal = 14.dp, vertical = 9.dp)) {
                // The text colour switches along with the background, so it keeps contrast on both
                // the primary fill and the surfaceVariant fill.
                Text(names[i], fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                    color = if (sel) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/** Grid/list view toggle. */
@Composable
private fun ViewToggle(grid: Boolean, onToggle: (Boolean) -> Unit) {
    // Two segmented buttons sit on a shared track; the one whose value equals grid gets a surface
    // fill and a primary tint.
    Row(modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(MaterialTheme.colorScheme.surfaceVariant).padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Top) {
        // false is the list icon and true is the grid icon. Each button reports its own value, so
        // tapping the already active one sets the same value again.
        listOf(false to Icons.Outlined.ViewAgenda, true to Icons.Outlined.GridView).forEach { (g, icon) ->
            Box(modifier = Modifier.size(34.dp).clip(RoundedCornerShape(8.dp))
                .background(if (grid == g) MaterialTheme.colorScheme.surface else Color.Transparent)
                .clickable { onToggle(g) }, contentAlignment = Alignment.Center) {
                Icon(icon, null, Modifier.size(18.dp),
                    tint = if (grid == g) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/** Circular gradient glyph: the app's icon, or its initials when it has none. */
@Composable
private fun AppGlyph(e: Entry, size: Dp) {
    // Colour indices wrap around the eight-entry palette, so a catalog colour of 10 maps to
    // PALETTE[2]. The gradient fades that same colour to 78% opacity.
    val c = PALETTE[e.color % PALETTE.size]
    Box(modifier = Modifier.size(size).clip(CircleShape)
        .background(Brush.linearGradient(listOf(c, c.copy(alpha = 0.78f)))),
        contentAlignment = Alignment.Center) {
        // Fixed finance entries carry an icon, while catalog services are built without one and so
        // show initials. Both sizes scale with the circle: at 56dp the icon is about 29dp and the
        // text about 16.8sp.
        if (e.icon != null) Icon(e.icon, e.name, Modifier.size(size * 0.52f), tint = Color.White)
        else Text(initials(e.name), color = Color.White, fontWeight = FontWeight.Bold, fontSize = (size.value * 0.30f).sp)
    }
}

@Composable
private fun AppTile(vm: AppViewModel, e: Entry) {
    // On every tap vm.lock() runs before the entry's own open action; AppRow keeps the same order.
    Column(modifier = Modifier.clickable { vm.lock(); e.open() }.padding(vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {
        // Grid tiles use a 56dp glyph, larger than the 44dp glyph in list rows.
        AppGlyph(e, 56.dp)
        Spacer(Modifier.height(6.dp))
        // maxLines = 2 lets longer names wrap once inside the narrow quarter-width column.
        Text(e.name, color = MaterialTheme.colorScheme.onBackground, fontSize = 13.sp,
            textAlign = TextAlign.Center, maxLines = 2, style = MaterialTheme.typography.labelMedium)
    }
}

@Composable
private fun AppRow(vm: AppViewModel, e: Entry) {
    // The clickable sits on the whole Surface, so a tap anywhere on the row opens the entry.
    Surface(modifier = Modifier.fillMaxWidth().clickable { vm.lock(); e.open() },
        shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            AppGlyph(e, 44.dp)
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(e.name, fontWeight = FontWeight.SemiBold)
                // The subtitle is a formatted string resource that takes the entry name as its
                // argument.
                Text(stringResource(R.string.miniapps_open_service, e.name), fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/**
 * Builds the two-letter fallback label that AppGlyph shows for entries without an icon.
 */
private fun initials(name: String): String {
    // Splitting on single spaces yields empty parts where spaces repeat, and the filter drops
    // them, so "Home  Internet" still gives two words.
    val p = name.split(" ").filter { it.isNotBlank() }
    // Two or more words give the first letters of the first two, so "Home Internet" becomes "HI".
    // One word gives its first two characters, so "BridgePoints" becomes "BR". An empty name gives
    // an empty label.
    return (if (p.size >= 2) "${p[0].first()}${p[1].first()}" else name.take(2)).uppercase()
}
