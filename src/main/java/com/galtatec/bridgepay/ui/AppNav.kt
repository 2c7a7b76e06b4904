/*
 * Decides which top-level UI the app shows and hosts its two navigation graphs. AppNav holds a
 * splash until the view model's auth state leaves LOADING and a minimum delay has passed, then
 * picks a logged-out graph or a main graph from that state. Each graph owns its own nav
 * controller, so a route such as "language" can appear in both without clashing, and each maps
 * string routes to screens that receive the shared AppViewModel and that controller. Both hosts
 * use the same four slide-and-fade transitions defined at the top, and the main flow also watches
 * a receipt counter on the view model and pushes the success screen when it changes.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.galtatec.bridgepay.ui.screens.AllQuickActionsScreen
import com.galtatec.bridgepay.ui.screens.InternationalScreen
import com.galtatec.bridgepay.ui.screens.SendAbroadScreen
import com.galtatec.bridgepay.ui.screens.AutoInvestScreen
import com.galtatec.bridgepay.ui.screens.BoostRepayScreen
import com.galtatec.bridgepay.ui.screens.ChamaDetailScreen
import com.galtatec.bridgepay.ui.screens.ChamaScreen
import com.galtatec.bridgepay.ui.screens.ChangePinScreen
import com.galtatec.bridgepay.ui.screens.CreateBillScreen
import com.galtatec.bridgepay.ui.screens.EditQuickActionsScreen
import com.galtatec.bridgepay.ui.screens.InternetPlansScreen
import com.galtatec.bridgepay.ui.screens.InternetScreen
import com.galtatec.bridgepay.ui.screens.InternetSubscribeScreen
import com.galtatec.bridgepay.ui.screens.InvestAmountScreen
import com.galtatec.bridgepay.ui.screens.InvestLockScreen
import com.galtatec.bridgepay.ui.screens.LoanDetailScreen
import com.galtatec.bridgepay.ui.screens.LoanScreen
import com.galtatec.bridgepay.ui.screens.MiniAppsScreen
import com.galtatec.bridgepay.ui.screens.PointsActionScreen
import com.galtatec.bridgepay.ui.screens.PointsScreen
import com.galtatec.bridgepay.ui.screens.ReceiveQrScreen
import com.galtatec.bridgepay.ui.screens.ServicePaymentScreen
import com.galtatec.bridgepay.ui.screens.TradeScreen
import com.galtatec.bridgepay.ui.theme.brandGradient
import com.galtatec.bridgepay.vm.AppViewModel
import com.galtatec.bridgepay.vm.AuthState
import kotlinx.coroutines.delay

// Shared navigation motion: one easing curve and a 300ms duration for every
// navigate/back transition.
private const val MOTION_MS = 300
/**
 * FastOutSlowInEasing starts quickly and settles slowly, so slides decelerate into place; changing
 * it here changes every transition in both graphs.
 */
private val ease: Easing = FastOutSlowInEasing

/**
 * Returns a fresh tween typed for IntOffset, which is what slideIntoContainer and
 * slideOutOfContainer animate; fades need the Float variant below, so the two cannot share one
 * spec value.
 */
private fun offsetSpec(): TweenSpec<IntOffset> = tween(MOTION_MS, easing = ease)

/**
 * Float counterpart of offsetSpec for fadeIn and fadeOut, with the same duration and easing so
 * slide and fade finish together at 300ms.
 */
private fun fadeSpec(): TweenSpec<Float> = tween(MOTION_MS, easing = ease)

/**
 * Forward navigation: the incoming screen slides in from the right edge toward the left while
 * fading in, so a push reads as moving deeper.
 */
private val pushEnter: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = {
    slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = offsetSpec()) +
        fadeIn(fadeSpec())
}
/**
 * Forward navigation: the outgoing screen slides off to the left while fading out, so it moves in
 * the same direction as pushEnter.
 */
private val pushExit: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
    slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = offsetSpec()) +
        fadeOut(fadeSpec())
}
/**
 * Back navigation: the revealed screen slides in from the left moving right, the mirror of
 * pushExit.
 */
private val popEnter: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = {
    slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Right, animationSpec = offsetSpec()) +
        fadeIn(fadeSpec())
}
/**
 * Back navigation: the popped screen leaves toward the right, mirroring pushEnter; NavHost uses
 * this pair only for pops, while pushEnter and pushExit handle navigate calls.
 */
private val popExit: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
    slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Right, animationSpec = offsetSpec()) +
        fadeOut(fadeSpec())
}

/**
 * Root of the UI. Leaving the splash needs both conditions: auth state not LOADING and minElapsed
 * true. Example: if auth resolves at 0.5s, the splash still shows until 2.7s; if auth is still
 * LOADING at 2.7s, the splash stays until it resolves. Any auth state other than LOADING and
 * LOGGED_OUT leads to the main flow.
 */
@Composable
fun AppNav(vm: AppViewModel) {
    // The splash stays up for at least 2.7s before the app is allowed to advance,
    // even if auth state already resolved instantly.
    var minElapsed by remember { mutableStateOf(false) }
    // Keyed on Unit, the effect starts once when AppNav enters composition and recompositions do
    // not restart it; minElapsed is remembered, so if AppNav leaves and rejoins composition the
    // 2.7s wait starts again.
    LaunchedEffect(Unit) { delay(2700); minElapsed = true }
    // Returning early means the nav controllers inside AuthFlow and MainFlow are not created until
    // the app is ready to leave the splash.
    if (vm.authState == AuthState.LOADING || !minElapsed) {
        BridgeSplash()
        return
    }
    // Switching between the two flows swaps whole composables, so the controller and back stack of
    // the flow being left are discarded; logging out and back in starts the main flow again at its
    // start destination.
    if (vm.authState == AuthState.LOGGED_OUT) AuthFlow(vm) else MainFlow(vm)
}

// Branded full-screen splash with the wordmark and a spinner.
@Composable
private fun SplashScreen() {
    // Centred column filling the screen over the brand gradient; the spinner is indeterminate and
    // does not reflect auth progress.
    Column(
        modifier = Modifier.fillMaxSize().background(brandGradient),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("PesaBridge", color = Color.White, fontSize = 40.sp, fontWeight = FontWeight.Black)
        Spacer(Modifier.height(20.dp))
        CircularProgressIndicator(color = Color.White, strokeWidth = 3.dp)
    }
}

/**
 * Logged-out graph with six routes; screens move between them by calling navigate on nav with
 * these route strings, and vm is passed to those that take account state.
 */
@Composable
private fun AuthFlow(vm: AppViewModel) {
    // The logged-out flow starts at Welcome.
    val nav = rememberNavController()
    // The graph builder is remembered so it is only rebuilt when nav or vm change.
    val builder: NavGraphBuilder.() -> Unit = remember(nav, vm) {
        {
            // Each destination helper is called with the view model and/or controller, and the
            // lambda it returns is invoked with the composable's animated scope and the current
            // back stack entry. Welcome receives only nav, not vm.
            composable("welcome") { WelcomeDestination(nav)(this, it) }
            composable("register") { RegisterDestination(vm, nav)(this, it) }
            composable("setpin") { SetPinDestination(vm, nav)(this, it) }
            composable("identity") { IdentityDestination(vm, nav)(this, it) }
            composable("login") { LoginDestination(vm, nav)(this, it) }
            // Shares its route name with the main graph's "language" entry, but each graph has its
            // own controller, so navigating to "language" reaches only the entry in the graph
            // currently shown.
            composable("language") { AuthLanguageDestination(nav)(this, it) }

        }
    }
    // "welcome" is the start destination, so it is the first screen after the splash for a
    // logged-out user and the bottom of this back stack.
    NavHost(
        nav, "welcome",
        enterTransition = pushEnter, exitTransition = pushExit,
        popEnterTransition = popEnter, popExitTransition = popExit,
        builder = builder,
    )
}

/**
 * Logged-in graph. None of its routes declare arguments, so each destination gets only vm and nav.
 */
@Composable
private fun MainFlow(vm: AppViewModel) {
    val nav = rememberNavController()
    // Opens the success screen whenever the receipt signal changes to a positive value.
    val receiptSignal = vm.receiptSignal
    // The effect restarts only when the signal value read during composition changes. Example: 0
    // to 1 pushes "success"; a recomposition that still reads 1 does nothing; a later change to 2
    // pushes it again. A change to 0 or a negative value restarts the effect but navigates
    // nowhere.
    LaunchedEffect(receiptSignal) { if (vm.receiptSignal > 0) nav.navigate("success") }
    // inner carries the Scaffold's content padding, applied to the NavHost below so screen content
    // is inset by it.
    Scaffold { inner ->
        // Start at KYC onboarding while it is still required.
        val s = if (vm.needsKycOnboarding) "kyc" else "transact"
        // The graph builder is remembered so it is only rebuilt when vm or nav change.
        val builder: NavGraphBuilder.() -> Unit = remember(vm, nav) {
            {
                // "transact" is the home route and the start destination whenever KYC onboarding
                // is not needed.
                composable("transact") { HomeDestination(vm, nav)(this, it) }
                // Screens from the screens package are called directly as composables, while the
                // Destination and Content helpers return a lambda that is then invoked with the
                // animated scope and back stack entry.
                composable("quickactions") { AllQuickActionsScreen(vm, nav) }
                composable("editquickactions") { EditQuickActionsScreen(vm, nav) }
                composable("language") { MainLanguageDestination(nav)(this, it) }
                // Start destination while vm.needsKycOnboarding is true, so a user who still needs
                // onboarding lands here instead of on home.
                composable("kyc") { KycDestination(vm, nav)(this, it) }
                composable("notifications") { NotificationsDestination(vm, nav)(this, it) }
                composable("search") { SearchDestination(vm, nav)(this, it) }
                composable("promo") { PromoDetailDestination(vm, nav)(this, it) }
                composable("discover") { DiscoverDestination(vm, nav)(this, it) }
                composable("bria") { BriaDestination(vm, nav)(this, it) }
                composable("miniapps") { MiniAppsScreen(vm, nav) }
                composable("profile") { ProfileDestination(vm, nav)(this, it) }
                composable("settings") { SettingsDestination(vm, nav)(this, it) }
                composable("changepin") { ChangePinScreen(vm, nav) }
                composable("send") { SendDestination(vm, nav)(this, it) }
                composable("sendmany") { SendToManyDestination(vm, nav)(this, it) }
                composable("withdraw") { WithdrawDestination(vm, nav)(this, it) }
                composable("paybill") { PayBillDestination(vm, nav)(this, it) }
                composable("buygoods") { BuyGoodsDestination(vm, nav)(this, it) }
                composable("bizpocket") { BizPocketDestination(vm, nav)(this, it) }
                composable("airtime") { AirtimeDestination(vm, nav)(this, it) }
                composable("contacts") { ContactsDestination(vm, nav)(this, it) }
                composable("addfav") { AddFavouriteDestination(vm, nav)(this, it) }
                composable("sendmany_amounts") { SendToManyAmountsDestination(vm, nav)(this, it) }
                // Target of the receipt-signal effect above; it is pushed on top of whatever
                // screen was current when the signal changed.
                composable("success") { SuccessDestination(vm, nav)(this, it) }
                composable("reverse") { ReverseDestination(vm, nav)(this, it) }
                composable("receipt") { ReceiptDestination(vm, nav)(this, it) }
                composable("loans") { LoanScreen(vm, nav) }
                composable("loandetail") { LoanDetailScreen(vm, nav) }
                composable("chama") { ChamaScreen(vm, nav) }
                composable("chamadetail") { ChamaDetailScreen(vm, nav) }
                composable("bridgeinvest") { BridgeInvestDestination(vm, nav)(this, it) }
                composable("invest_amount") { InvestAmountScreen(vm, nav) }
                composable("invest_withdraw") { InvestWithdrawDestination(vm, nav)(this, it) }
                composable("invest_lock") { InvestLockScreen(vm, nav) }
                composable("invest_profile") { InvestProfileContent(vm, nav)(this, it) }
                composable("invest_statement") { InvestStatementDestination(vm, nav)(this, it) }
                composable("invest_tnc") { InvestTncDestination(vm, nav)(this, it) }
                composable("autoinvest") { AutoInvestScreen(vm, nav) }
                composable("insurance") { InsuranceDestination(vm, nav)(this, it) }
                composable("ins_buy") { InsBuyDestination(vm, nav)(this, it) }
                composable("ins_paypremium") { InsPayPremiumDestination(vm, nav)(this, it) }
                composable("ins_claim") { InsClaimDestination(vm, nav)(this, it) }
                composable("ins_claims") { InsClaimsDestination(vm, nav)(this, it) }
                composable("ins_hospitals") { InsHospitalsDestination(vm, nav)(this, it) }
                composable("ins_faq") { InsFaqDestination(vm, nav)(this, it) }
                composable("service") { ServicePaymentScreen(vm, nav) }
                composable("bundles") { BundlesContent(vm, nav)(this, it) }
                composable("makebundle") { MakeBundleContent(vm, nav)(this, it) }
                composable("security") { SecurityContent(vm, nav)(this, it) }
                composable("help") { HelpContent(vm, nav)(this, it) }
                composable("report") { ReportFraudDestination(vm, nav)(this, it) }
                composable("trade") { TradeScreen(vm, nav) }
                composable("billmanager") { BillManagerDestination(vm, nav)(this, it) }
                composable("costcalc") { CostCalculatorDestination(vm, nav)(this, it) }
                composable("billpay") { BillPayDestination(vm, nav)(this, it) }
                composable("createbill") { CreateBillScreen(vm, nav) }
                composable("internet") { InternetScreen(vm, nav) }
                composable("internetplans") { InternetPlansScreen(vm, nav) }
                composable("internetsubscribe") { InternetSubscribeScreen(vm, nav) }
                composable("autopay") { RatibaContent(vm, nav)(this, it) }
                // International (Global Cards & PayPal & Western Union)
                composable("international") { InternationalScreen(vm, nav) }
                composable("sendabroad") { SendAbroadScreen(vm, nav) }
                composable("countrypicker") { CountryPickerContent(vm, nav)(this, it) }
                composable("globalcard") { GlobalCardContent(vm, nav)(this, it) }
                composable("carddesign") { CardDesignContent(vm, nav)(this, it) }
                composable("paypal") { PayPalContent(vm, nav)(this, it) }
                composable("westernunion") { WesternUnionContent(vm, nav)(this, it) }
                composable("grow") { GrowDestination(vm, nav)(this, it) }
                composable("boost") { BridgeBoostDestination(vm, nav)(this, it) }
                composable("boost_overdraft") { BoostDestination(vm, nav)(this, it) }
                // Bridge BOOST: savings - submodules
                composable("boost_save") { BoostSaveDestination(vm, nav)(this, it) }
                composable("boost_withdraw") { BoostWithdrawDestination(vm, nav)(this, it) }
                composable("boost_lock") { BoostLockDestination(vm, nav)(this, it) }
                // Bridge BOOST: loans - submodules
                composable("boost_borrow") { BoostBorrowDestination(vm, nav)(this, it) }
                composable("boost_repay") { BoostRepayScreen(vm, nav) }
                composable("points") { PointsScreen(vm, nav) }
                composable("pointsaction") { PointsActionScreen(vm, nav) }
                composable("spend") { MySpendDestination(vm, nav)(this, it) }
                composable("request") { RequestMoneyDestination(vm, nav)(this, it) }
                composable("myrequests") { MyRequestsDestination(vm, nav)(this, it) }
                composable("history") { HistoryDestination(vm, nav)(this, it) }
                composable("statement") { StatementDestination(vm, nav)(this, it) }
                composable("txndetail") { TxnDetailDestination(vm, nav)(this, it) }
                composable("receiveqr") { ReceiveQrScreen(vm, nav) }
                composable("scanpay") { ScanToPayDestination(vm, nav)(this, it) }
                composable("statementview") { StatementViewDestination(vm, nav)(this, it) }
                composable("verifystatement") { VerifyStatementDestination(vm, nav)(this, it) }
                // Bridge INVEST - screens
                // Bridge Cover (insurance)
            }
        }
        // The start destination s is read from vm.needsKycOnboarding in this composition; the host
        // uses the same push and pop transitions as the logged-out graph, so motion is identical
        // across both flows.
        NavHost(
            nav, s, Modifier.padding(inner),
            enterTransition = pushEnter, exitTransition = pushExit,
            popEnterTransition = popEnter, popExitTransition = popExit,
            builder = builder,
        )
    }
}
