package com.galtatec.bridgepay.ui.screens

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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.ui.BpField
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.vm.AppViewModel

/** The internet categories: each card opens the plans filtered to it ("" shows all). */
private val INTERNET_CARDS = listOf(
    Triple("4g", R.string.hinternet_card_4g_title, R.string.hinternet_card_4g_sub) to R.string.hinternet_card_4g_cta,
    Triple("5g", R.string.hinternet_card_5g_title, R.string.hinternet_card_5g_sub) to R.string.hinternet_card_5g_cta,
    Triple("fibre", R.string.hinternet_card_fibre_title, R.string.hinternet_card_fibre_sub) to R.string.hinternet_card_fibre_cta,
    Triple("", R.string.hinternet_card_all_title, R.string.hinternet_card_all_sub) to R.string.hinternet_card_all_cta,
)

/** Home internet: the categories (4G, 5G, fibre, all plans). */
@Composable
fun InternetScreen(vm: AppViewModel, nav: NavController) {
    // Keyed on Unit, so categories reload each time this screen enters composition.
    LaunchedEffect(Unit) { vm.loadInternet() }
    // Falls back to "KES" and a 0.0 balance while the wallet is not loaded.
    val cur = vm.wallet?.currency ?: "KES"
    MoneyScaffold(stringResource(R.string.hinternet_title), nav) {
        Text(stringResource(R.string.hinternet_balance, money(vm.wallet?.balance ?: 0.0, cur)), color = MaterialTheme.colorScheme.onSurfaceVariant)
        INTERNET_CARDS.forEach { (card, cta) ->
            val (key, title, sub) = card
            Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
                Column(Modifier.padding(16.dp)) {
                    Text(stringResource(title), fontWeight = FontWeight.Bold, fontSize = 17.sp)
                    Text(stringResource(sub), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                    PrimaryButton(stringResource(cta), Modifier.padding(top = 10.dp)) {
                        // The filter key goes on the view model before navigating. The "" key
                        // shows the plans of every category.
                        vm.internetFilter = key
                        nav.open("internetplans")
                    }
                }
            }
        }
    }
}

/** The plans of the chosen category, with a filter over the categories; a plan opens the subscription. */
@Composable
fun InternetPlansScreen(vm: AppViewModel, nav: NavController) {
    // Loads only when no categories are held yet, so arriving from InternetScreen does not load
    // twice.
    LaunchedEffect(Unit) { if (vm.internetCategories.isEmpty()) vm.loadInternet() }
    val cats = vm.internetCategories
    val filter = vm.internetFilter.orEmpty()
    val cur = vm.wallet?.currency ?: "KES"
    MoneyScaffold(stringResource(R.string.hinternet_plans_title), nav) {
        // "" sits at index 0 to match the leading "all" tab, so tab i maps to keys[i]. Labels and
        // keys must stay in the same order.
        val keys = listOf("") + cats.map { it.key }
        SegmentedTabs(listOf(stringResource(R.string.hinternet_card_all_title)) + cats.map { it.label },
            keys.indexOf(filter).coerceAtLeast(0)) { vm.internetFilter = keys[it] }
        // With an empty filter, the plans of all categories are listed in category order.
        cats.filter { filter.isEmpty() || it.key == filter }.flatMap { it.plans }.forEach { p ->
            Surface(onClick = { vm.selectedInternetPlan = p; nav.open("internetsubscribe") }, modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
                Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(p.name, fontWeight = FontWeight.SemiBold)
                        Text("${p.speed} · ${p.description}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                    }
                    // The price is formatted in the wallet currency.
                    Text("${money(p.price, cur)}/${p.period}", fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/** Subscribes to the selected plan: the installation account or phone, then the PIN. */
@Composable
fun InternetSubscribeScreen(vm: AppViewModel, nav: NavController) {
    // Without a selected plan, this pops back once and returns from the composable without drawing
    // anything.
    val plan = vm.selectedInternetPlan ?: run { LaunchedEffect(Unit) { nav.popBackStack() }; return }
    // Prefilled with the wallet phone on first composition only. The user's edits are kept across
    // recompositions.
    var account by remember { mutableStateOf(vm.wallet?.msisdn ?: "") }
    var ask by remember { mutableStateOf(false) }
    val cur = vm.wallet?.currency ?: "KES"
    MoneyScaffold(stringResource(R.string.hinternet_title), nav) {
        Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
            Column(Modifier.padding(14.dp)) {
                Text(stringResource(R.string.hinternet_plan), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                Text("${plan.name} · ${plan.speed}", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text("${money(plan.price, cur)}/${plan.period}")
                if (plan.routerIncluded) Text(stringResource(R.string.hinternet_router_included), color = Up, fontSize = 13.sp)
            }
        }
        Text(stringResource(R.string.hinternet_installation_account), fontWeight = FontWeight.SemiBold)
        BpField(account, { account = it }, stringResource(R.string.hinternet_account_phone))
        // The account field only has to be non-blank. It is trimmed when sent.
        PrimaryButton(stringResource(R.string.hinternet_subscribe), enabled = account.isNotBlank() && !vm.busy, loading = vm.busy) { ask = true }
    }
    // The completion callback is empty, so the screen stays open after subscribing.
    PinDialog(open = ask, onDismiss = { ask = false }, onConfirm = { pin -> ask = false; vm.subscribeInternet(pin, plan.id, account.trim()) {} })
}
