/*
 * Builds the sign-in and sign-up screens: a welcome carousel, registration, code-and-PIN setup,
 * login with optional demo accounts, and an identity step. Each form keeps its fields in
 * remembered state, filters keystrokes to the allowed characters, enables its button only when the
 * lengths fit, and hands the values to AppViewModel, whose callbacks pick the next route by name.
 * In the shown callbacks, register leads to setpin, setpin and login lead to identity, and
 * identity returns to welcome. The carousel turns the pager position into a signed page offset
 * plus a settle progress and feeds both to floatingScreenLayer and to the text layers, so one
 * swipe moves the artwork, headline and buttons together. Remote images for panels and avatars are
 * fetched on the IO dispatcher, and a failed load leaves the slot empty or shows initials.
 */
package com.galtatec.bridgepay.ui.screens

import android.graphics.BitmapFactory
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.DemoAccount
import com.galtatec.bridgepay.ui.BpField
import com.galtatec.bridgepay.ui.LanguageChip
import com.galtatec.bridgepay.ui.LocaleManager
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.vm.AppViewModel
import java.net.URL
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Colour constants, the default side-panel data, and a helper that parses a hex colour string.

internal val PbGreen = Color(0xFF0A8C3E)
private val Muted = Color(0xFF8A929A)
private val Charcoal = Color(0xFF1B2A31)

/**
 * Each entry pairs a bundled artwork drawable with title and subtitle string resources.
 * WelcomeScreen turns these five entries into panels with the "float" transition, which
 * floatingScreenLayer handles in its else branch, and a 5200 ms duration.
 */
private val DEFAULT_PANEL_DATA = listOf(
    Triple(R.drawable.welcome_r1, R.string.auth_panel1_title, R.string.auth_panel1_sub),
    Triple(R.drawable.welcome_r6, R.string.auth_panel2_title, R.string.auth_panel2_sub),
    Triple(R.drawable.welcome_r2, R.string.auth_panel3_title, R.string.auth_panel3_sub),
    Triple(R.drawable.welcome_r3, R.string.auth_panel4_title, R.string.auth_panel4_sub),
    Triple(R.drawable.welcome_r9, R.string.auth_panel5_title, R.string.auth_panel5_sub)
)

// Returns the fallback when the string is blank or not a valid colour.
private fun parseHex(hex: String?, fallback: Color): Color {
    // parseColor throws on input it cannot read, and runCatching turns that into the fallback;
    // trimming first lets a value with surrounding spaces still parse.
    if (hex.isNullOrBlank()) return fallback
    return runCatching { Color(android.graphics.Color.parseColor(hex.trim())) }.getOrDefault(fallback)
}


// ── WELCOME (slogan screen) ──────────────────────────────────────────────

/**
 * The welcome carousel: an auto-advancing pager of onboarding panels, pager
 * dots tinted with the active panel's `accent`, and a "Create account"
 * `PrimaryButton` plus a sign-in text link. A panel may carry a `ctaText`,
 * which adds a link button under its text.
 */
@Composable
fun WelcomeScreen(nav: NavController) {
    val ctx = LocalContext.current
    // The locale tag keys the fetch below, so changing the language runs it again.
    val lang = LocaleManager.currentTag(ctx)
    // Onboarding carousel — admin-authored panels are fetched only for the
    // "en" locale; otherwise, or when nothing usable comes back, the built-in
    // default panels are shown.
    var remote by remember { mutableStateOf<List<WelcomePanel>?>(null) }
    LaunchedEffect(lang) {
        // Clearing remote on a locale other than "en" drops panels fetched earlier, so the
        // carousel falls back to the defaults after a language switch.
        if (lang != "en") { remote = null; return@LaunchedEffect }
        val r = BridgePayApi.onboarding(lang)
        // A failed call or an empty list leaves remote as it was. durationSec is clamped to at
        // least 2 and turned into milliseconds, so 0 or 1 becomes 2000 ms and 6 becomes 6000 ms.
        if (r is ApiResult.Ok && r.data.isNotEmpty()) remote = r.data.map { o ->
            WelcomePanel(null, o.imageUrl, o.title, o.subtitle, o.transition,
                1000L * o.durationSec.coerceAtLeast(2), o.accent, o.ctaText,
                o.redirectType, o.redirectPayload)
        }
    }
    // The defaults are rebuilt on each composition so that stringResource resolves the titles in
    // the current language.
    val defaults = DEFAULT_PANEL_DATA.map { (img, title, sub) -> WelcomePanel(img, null, stringResource(title), stringResource(sub), "float", 5200L) }
    // remote is only assigned a non-empty list and the defaults hold five panels, so panels is
    // never empty and the modulo below never divides by zero.
    val panels = remote ?: defaults

    // pageCount is a lambda, so the pager picks up the new size when remote replaces the defaults.
    val pager = rememberPagerState(pageCount = { panels.size })
    // Auto-advance, waiting on each page for that panel's own `durationMs`.
    LaunchedEffect(panels) {
        // getOrNull covers a currentPage past the end of a list that just shrank, and 5200 ms is
        // the wait in that case.
        delay(panels.getOrNull(pager.currentPage)?.durationMs ?: 5200L)
        while (true) {
            // The modulo wraps the last page back to the first: with five panels, page 4 goes to
            // (4 + 1) % 5 = 0. The effect restarts whenever panels changes, which also resets the
            // timer.
            pager.animateScrollToPage((pager.currentPage + 1) % panels.size)
            delay(panels.getOrNull(pager.currentPage)?.durationMs ?: 5200L)
        }
    }

    // Settle progress for the newly visible page: whenever the current page
    // changes it snaps to 0 and eases back to 1.
    val settle = remember { Animatable(1f) }
    // Keyed on currentPage, so each page change cancels a running settle and starts again from 0.
    // A fast swipe therefore never leaves the animation half-finished.
    LaunchedEffect(pager.currentPage) {
        settle.snapTo(0f)
        // The control points make the curve rise steeply and then flatten, so most of the 760 ms
        // settle happens early.
        settle.animateTo(1f, tween(760, easing = CubicBezierEasing(0.16f, 1f, 0.30f, 1f)))
    }

    Column(
        Modifier.fillMaxSize().background(Color.White).statusBarsPadding()
            .navigationBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth().padding(start = 16.dp, top = 10.dp, end = 16.dp),
            horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
            LanguageChip(onClick = { nav.navigate("language") })
        }
        Spacer(Modifier.height(6.dp))
        Image(painterResource(R.drawable.pb_lockup), contentDescription = "Lumapay",
            modifier = Modifier.height(34.dp), contentScale = ContentScale.Fit)

        // Each composed page computes its own offset from the shared pager state, so neighbouring
        // pages move in step during a drag.
        HorizontalPager(state = pager, modifier = Modifier.weight(1f).fillMaxWidth()) { page ->
            // Signed distance of this page from the current scroll position.
            val offset = (pager.currentPage - page) + pager.currentPageOffsetFraction
            // prog is 1 for a page at rest and falls to 0 one page away. For example, offset 0.3
            // gives prog 0.7, and slide becomes 0.49 × 1.6 = 0.784.
            val prog = 1f - abs(offset).coerceIn(0f, 1f)
            val slide = prog * prog * (3f - 2f * prog)   // smoothstep: 0 → off-screen, 1 → at rest
            // Only the current page plays the settle animation; other pages
            // sit at rest.
            val settleP = if (page == pager.currentPage) settle.value else 1f
            // Indexing is in range because the pager's page count is panels.size.
            val panel = panels[page]

            Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
                // ── artwork, driven by the panel's transition, offset and settle ──
                FloatingScreen(panel.res, panel.url, panel.transition, offset, settleP,
                    Modifier.weight(1f).fillMaxWidth().padding(top = 30.dp, bottom = 14.dp))

                // ── headline + subtext: fade with the swipe and drift vertically
                // by the page offset ──
                Text(panel.title,
                    modifier = Modifier.padding(horizontal = 32.dp).graphicsLayer {
                        // At offset 0.5 the title has alpha 0.5 and moves 15 px, while the
                        // subtitle moves 22 px, so the two lines drift apart as the page scrolls.
                        alpha = slide
                        translationY = 30f * offset
                    },
                    color = Charcoal, fontSize = 24.sp, fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center, lineHeight = 30.sp,
                    overflow = TextOverflow.Ellipsis, maxLines = 2)
                Spacer(Modifier.height(10.dp))
                Text(panel.sub,
                    modifier = Modifier.padding(horizontal = 44.dp).graphicsLayer {
                        alpha = slide
                        translationY = 44f * offset
                    },
                    color = Muted, fontSize = 14.sp, textAlign = TextAlign.Center,
                    lineHeight = 21.sp, overflow = TextOverflow.Ellipsis, maxLines = 3)

                // ── admin-authored CTA link button, if that screen has one ──
                if (panel.ctaText.isNotBlank()) {
                    Spacer(Modifier.height(10.dp))
                    // The link tint falls back to PbGreen when accent is missing or cannot be
                    // parsed.
                    val acc = parseHex(panel.accent, PbGreen)
                    val link = LocalUriHandler.current
                    TextButton(
                        onClick = {
                            if (panel.redirectType == "url" && panel.redirectPayload.isNotBlank()) {
                                // openUri can throw when the link cannot be opened; runCatching
                                // swallows the error, so the tap then does nothing.
                                runCatching { link.openUri(panel.redirectPayload) }
                            } else {
                                // Any other redirectType, or a "url" type with a blank payload,
                                // falls through to registration.
                                nav.navigate("register")
                            }
                        },
                        // Drifts further than the subtext (52 vs 44).
                        modifier = Modifier.graphicsLayer {
                            alpha = slide
                            translationY = 52f * offset
                        },
                    ) { WelcomeCtaLabel(panel, acc)(this) }
                }
            }
        }

        // ── pager dots (active dot takes the current screen's accent) ────
        val activeColor = parseHex(panels.getOrNull(pager.currentPage)?.accent, PbGreen)
        // The accent is re-read from the panel under currentPage on each recomposition. The dot
        // for the current page widens from 7 dp to 22 dp.
        Row(Modifier.fillMaxWidth().padding(vertical = 18.dp),
            horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
            repeat(panels.size) { i ->
                val active = pager.currentPage == i
                Box(Modifier.padding(horizontal = 4.dp).height(7.dp)
                    .width(if (active) 22.dp else 7.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(if (active) activeColor else Color(0xFFE3E7EA)))
            }
        }

        // ── actions: create account + sign-in link ──
        Column(Modifier.padding(horizontal = 28.dp).padding(bottom = 22.dp),
            horizontalAlignment = Alignment.Start) {
            // Both actions navigate by route name: this one to "register", the link below to
            // "login".
            PrimaryButton(stringResource(R.string.auth_create_account), onClick = { nav.navigate("register") })
            Spacer(Modifier.height(4.dp))
            TextButton(onClick = { nav.navigate("login") }, modifier = Modifier.fillMaxWidth()) { loginLabel() }
        }
    }
}


/**
 * Sets one panel's artwork transform inside its graphicsLayer block. pageOffset is the signed page
 * distance from WelcomeScreen (0 at rest, ±1 one page away), entrance is the settle progress from
 * 0 to 1, and transition selects the branch, with any unknown name using the deck effect.
 */
private fun floatingScreenLayer(
    pageOffset: Float,
    entrance: Float,
    transition: String,
    bob: State<Float>,
    graphicsLayer: GraphicsLayerScope,
) {
    // settled keeps the sign, so rotation and sideways moves point in opposite directions for
    // pages on either side of the current one.
    val settled = pageOffset
    // mag is the unsigned distance clamped to 1, so scale and alpha treat both sides alike.
    val mag = abs(pageOffset).coerceIn(0f, 1f)
    // At entrance 0 the artwork starts 30 px low and rises as settle reaches 1. The bob adds a
    // steady ±10 px float on top of that in every branch.
    graphicsLayer.translationY = (1f - entrance) * 30f + floatingScreenBob(bob) * 10f
    when (transition) {
        "fade"  -> {
            // The settle scale goes from 0.92 at entrance 0 to 1.0 at entrance 1. For example, at
            // mag 0.5 and entrance 1 the alpha below is 0.5 × 1.0 = 0.5.
            val s = 0.92f + entrance * 0.08f
            graphicsLayer.scaleX = s
            graphicsLayer.scaleY = s
            // Pages don't just slide – they dissolve through each other.
            graphicsLayer.alpha = (1f - mag) * (0.2f + entrance * 0.8f)
        }
        "flip"  -> {
            // cameraDistance is scaled by density so the 3D perspective looks alike across screen
            // densities.
            graphicsLayer.cameraDistance = 20f * graphicsLayer.density
            // A page half a swipe away is turned 21 degrees about its vertical axis. At mag 1 and
            // entrance 0, alpha is 0.5 × 0.4 = 0.2.
            graphicsLayer.rotationY = settled * 42f
            val s = 0.92f + entrance * 0.08f
            graphicsLayer.scaleX = s
            graphicsLayer.scaleY = s
            graphicsLayer.alpha = (1f - mag * 0.5f) * (0.4f + entrance * 0.6f)
        }
        "zoom"  -> {
            // A page bursts toward the viewer instead of gliding in.
            val s = (0.7f + 0.3f * (1f - mag)) * (0.85f + entrance * 0.15f)
            // A page one full swipe away at full entrance is drawn at 0.7 size with alpha 1.0 ×
            // 0.3 = 0.3.
            graphicsLayer.scaleX = s
            graphicsLayer.scaleY = s
            graphicsLayer.alpha = (0.3f + entrance * 0.7f) * (1f - mag * 0.7f)
        }
        "slide" -> {
            // Moves by 95% of the layer width against the offset, on top of the pager's own
            // placement. For example, offset 0.2 on a 1000 px layer gives -190 px.
            graphicsLayer.translationX = -settled * graphicsLayer.size.width * 0.95f
            // Scale only dips to 0.96 at mag 1, and alpha falls by at most 25% with distance.
            val s = (0.96f + 0.04f * (1f - mag)) * (0.92f + entrance * 0.08f)
            graphicsLayer.scaleX = s
            graphicsLayer.scaleY = s
            graphicsLayer.alpha = (0.4f + entrance * 0.6f) * (1f - mag * 0.25f)
        }
        else    -> {
            // A page drops onto a settled deck: each arriving page lands on
            // top as the last one slides aside and compresses into a card in
            // the background.
            val reveal = 1f - mag
            // Worked example: at mag 0.25, reveal is 0.75 and eased is 0.5625 × 1.5 = 0.84375.
            // With entrance 1, the scale is then 0.86 + 0.118 ≈ 0.978.
            val eased = reveal * reveal * (3f - 2f * reveal) // smoothstep
            val s = (0.86f + eased * 0.14f) * (0.92f + entrance * 0.08f)
            graphicsLayer.scaleX = s
            graphicsLayer.scaleY = s
            // The leaving card moves only 26% of its width and tilts 1.4 degrees per page of
            // offset, so it stays partly visible behind the arriving one. Alpha reaches 0 one page
            // away.
            graphicsLayer.translationX = -settled * graphicsLayer.size.width * 0.26f
            graphicsLayer.rotationZ = settled * 1.4f
            graphicsLayer.alpha = (0.35f + entrance * 0.65f) * eased
        }
    }
}

/**
 * Shared frame for the form screens: a transparent top bar with a back control over a scrolling
 * column. The column has 24 dp side margins and 16 dp between children, so each screen lists its
 * fields as plain column items.
 */
@Composable
private fun AuthScaffold(
    nav: NavController,
    content: @Composable ColumnScope.() -> Unit,
) {
    // padding(pad) is applied before verticalScroll, so the scrolling area starts below the top
    // bar instead of under it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Sign in") },
                navigationIcon = { AuthBackButton(nav)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
        },
    ) { pad ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(pad)
                .padding(horizontal = 24.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            content = content,
        )
    }
}


/**
 * One welcome panel's artwork: the bundled drawable [res], else the image at [url], floating
 * with a slow bob and moved by the panel's [transition] (see floatingScreenLayer).
 */
@Composable
internal fun FloatingScreen(
    res: Int?, url: String?, transition: String, pageOffset: Float, entrance: Float,
    modifier: Modifier = Modifier,
) {
    // Runs linearly from 0 to 1 over 4.2 s and then restarts. floatingScreenBob passes the value
    // through a sine, whose values at 0 and 1 match, so the restart causes no jump.
    val bob = rememberInfiniteTransition(label = "bob").animateFloat(
        0f, 1f, infiniteRepeatable(tween(4200, easing = LinearEasing), RepeatMode.Restart), label = "bob",
    )
    // Keyed on url, so a new address starts a fresh load and cancels the old one. No fetch happens
    // when a drawable is given or the url is blank, and value stays null.
    val remote by produceState<ImageBitmap?>(null, url) {
        if (res == null && !url.isNullOrBlank()) value = withContext(Dispatchers.IO) {
            // Network errors, and streams that BitmapFactory cannot decode (decodeStream returns
            // null), both end as null.
            runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it)?.asImageBitmap() } }.getOrNull()
        }
    }
    // The bob State itself is passed in rather than its value, so it is read inside the layer
    // block and each bob frame only redraws the layer instead of recomposing.
    Box(modifier.graphicsLayer { floatingScreenLayer(pageOffset, entrance, transition, bob, this) },
        contentAlignment = Alignment.Center) {
        val img = remote
        // The drawable takes precedence over the url. With neither, nothing is drawn, but the box
        // still takes its size from the modifier.
        if (res != null) Image(painterResource(res), contentDescription = null, contentScale = ContentScale.Fit)
        else if (img != null) Image(img, contentDescription = null, contentScale = ContentScale.Fit)
    }
}

/** One full bob cycle per turn of [bob]'s 0..1 value, from -1 to 1. */
private fun floatingScreenBob(bob: State<Float>): Float = sin(bob.value * 2f * PI.toFloat())

/** "Already have an account? Sign in" under the create-account button. */
@Composable
internal fun loginLabel() {
    Text(stringResource(R.string.auth_have_account), color = PbGreen, fontWeight = FontWeight.SemiBold)
}



/**
 * First sign-up step: a name and a mobile number go to vm.register. Its onOtp callback opens
 * setpin, and its onExists callback opens login.
 */
@Composable
fun RegisterScreen(vm: AppViewModel, nav: NavController) {
    // The number starts as "254" and the field keeps only digits, so pasted spaces, '+' or dashes
    // are dropped.
    var msisdn by remember { mutableStateOf("254") }
    var name by remember { mutableStateOf("") }
    AuthScaffold(nav) {
        Spacer(Modifier.height(8.dp))
        Text(stringResource(R.string.auth_create_wallet), fontWeight = FontWeight.Bold, fontSize = 24.sp)
        Text(stringResource(R.string.auth_send_code_sms), color = MaterialTheme.colorScheme.onBackground)
        BpField(name, { name = it }, stringResource(R.string.auth_full_name))
        BpField(msisdn, { msisdn = it.filter { ch -> ch.isDigit() } }, stringResource(R.string.auth_mobile_number_hint), keyboardType = KeyboardType.Phone)
        // Twelve digits means the starting prefix plus nine more. Only the digit count is checked,
        // so the prefix itself may be edited.
        val valid = name.isNotBlank() && msisdn.length >= 12
        // popUpTo("welcome") removes the entries above welcome before opening login, so going back
        // from login returns to welcome instead of this form.
        PrimaryButton(stringResource(R.string.auth_continue), enabled = valid, loading = vm.busy, onClick = {
            vm.register(msisdn, name,
                onOtp = { nav.navigate("setpin") },
                onExists = { nav.navigate("login") { popUpTo("welcome") } })
        })
    }
}


/**
 * Identity step: the ID type, the ID number and the optional date of birth and gender go to
 * vm.submitBasicKyc, and its callback returns to welcome.
 */
@Composable
fun IdentityScreen(vm: AppViewModel, nav: NavController) {
    // The keys such as "national_id" are what gets submitted; the chips only show the localized
    // labels.
    var idType by remember { mutableStateOf("national_id") }
    var idNumber by remember { mutableStateOf("") }
    var dob by remember { mutableStateOf("") }
    var gender by remember { mutableStateOf("") }
    AuthScaffold(nav) {
        Spacer(Modifier.height(8.dp))
        Text(stringResource(R.string.auth_verify_identity), fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.auth_kyc_required_note), color = MaterialTheme.colorScheme.onBackground)

        Text(stringResource(R.string.auth_id_type), fontWeight = FontWeight.SemiBold)
        val types = listOf(
            "national_id" to stringResource(R.string.auth_national_id),
            "passport" to stringResource(R.string.auth_passport),
            "alien_id" to stringResource(R.string.auth_alien_id)
        )

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            types.forEach { (key, label) ->
                val on = idType == key
                Box(
                    Modifier.weight(1f).clip(RoundedCornerShape(12.dp))
                        .background(if (on) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant)
                        .clickable { idType = key }.padding(vertical = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(label, color = if (on) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
        // Only letters and digits are kept. The label changes for passport, but the filter is the
        // same for all three types.
        BpField(idNumber, { idNumber = it.filter { c -> c.isLetterOrDigit() } },
            if (idType == "passport") stringResource(R.string.auth_passport_number)
            else stringResource(R.string.auth_id_number))
        // Only digits and '-' are kept; no date format is checked here.
        BpField(dob, { dob = it.filter { c -> c.isDigit() || c == '-' } },
            stringResource(R.string.auth_dob_hint))

        Text(stringResource(R.string.auth_gender_optional), fontWeight = FontWeight.SemiBold)
        val genders = listOf(
            "male" to stringResource(R.string.auth_male),
            "female" to stringResource(R.string.auth_female),
            "other" to stringResource(R.string.auth_other)
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            genders.forEach { (key, label) ->
                val on = gender == key
                Box(
                    // Tapping the selected gender again clears the choice.
                    Modifier.weight(1f).clip(RoundedCornerShape(12.dp))
                        .background(if (on) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant)
                        .clickable { gender = if (on) "" else key }.padding(vertical = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(label, color = if (on) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        // The button is enabled once the ID number has 4 characters, and neither date of birth nor
        // gender is required.
        PrimaryButton(stringResource(R.string.auth_activate_wallet),
            enabled = idNumber.length >= 4, loading = vm.busy) {
            // Blank optional fields are sent as null instead of empty strings.
            vm.submitBasicKyc(
                idType, idNumber,
                dob.ifBlank { null }, gender.ifBlank { null }
            ) {
                nav.navigate("welcome")
            }
        }
    }
}


/**
 * Sign-in form plus a list of demo accounts. Both paths call vm.login with onDone empty, and the
 * trailing callback opens identity.
 */
@Composable
fun LoginScreen(vm: AppViewModel, nav: NavController) {
    // The field is prefilled with vm.pendingMsisdn when it is set, else with "254". remember keeps
    // that first value, so later changes to pendingMsisdn don't reach the field.
    var msisdn by remember { mutableStateOf(vm.pendingMsisdn.ifBlank { "254" }) }
    var pin by remember { mutableStateOf("") }
    AuthScaffold(nav) {
        Spacer(Modifier.height(8.dp))
        Text(stringResource(R.string.auth_welcome_back), fontSize = 24.sp, fontWeight = FontWeight.Bold)
        BpField(msisdn, { msisdn = it.filter(Char::isDigit) }, stringResource(R.string.auth_mobile_number), KeyboardType.Phone)
        // The PIN is capped at 6 digits, and the button below needs 4 to 6 of them together with a
        // number of at least 12 digits.
        BpField(pin, { pin = it.filter(Char::isDigit).take(6) }, stringResource(R.string.auth_pin), KeyboardType.NumberPassword, masked = true)
        PrimaryButton(stringResource(R.string.auth_log_in), enabled = msisdn.length >= 12 && pin.length in 4..6, loading = vm.busy,
            onClick = { vm.login(msisdn, pin, onDone = {}) { nav.navigate("identity") } })
        TextButton(onClick = { nav.navigate("register") }) { Text(stringResource(R.string.auth_create_account_cta), fontWeight = FontWeight.Bold) }

        // Demo accounts, loaded once; tapping one fills the fields and logs in.
        var demos by remember { mutableStateOf<List<com.galtatec.bridgepay.data.DemoAccount>>(emptyList()) }
        // Keyed on Unit, so the list is fetched once per entry into composition. While it loads,
        // or if the call fails, the list stays empty and the section stays hidden.
        LaunchedEffect(Unit) { demos = loadDemoAccounts() }

        if (demos.isNotEmpty()) {
            Spacer(Modifier.height(20.dp))
            Text(
                stringResource(R.string.auth_demo_user_prompt),
                color = Color(0xFF8A929A),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(10.dp))
            demos.forEach { d ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(Color(0xFFF4F6F8))
                        .clickable {
                            // The fields are filled for display, but login receives the account's
                            // own values and so does not depend on the field state.
                            msisdn = d.msisdn; pin = d.pin
                            vm.login(d.msisdn, d.pin, onDone = {}) { nav.navigate("identity") }
                        }
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AvatarView(d.name, d.avatar, 42.dp)
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(d.name, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        Text("${d.msisdn}  ·  ${d.town}", color = Color(0xFF8A929A), fontSize = 12.sp)
                    }
                    // The KYC tier is shown uppercased as a small badge on the right.
                    Text(d.kycTier.uppercase(), color = PbGreen, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * Second sign-up step: the code sent by SMS, a new PIN and its confirmation. In test mode the
 * server returns the code, shown under the field.
 */
@Composable
fun SetPinScreen(vm: AppViewModel, nav: NavController) {
    var otp by remember { mutableStateOf("") }
    var pin by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    AuthScaffold(nav) {
        Spacer(Modifier.height(8.dp))
        Text(stringResource(R.string.auth_enter_code_choose_pin), fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(vm.pendingMsisdn, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The code field allows up to 6 digits, but the button already accepts 4.
        BpField(otp, { otp = it.filter(Char::isDigit).take(6) }, stringResource(R.string.auth_otp_hint), KeyboardType.NumberPassword)
        // The test-mode code is shown only while vm.debugOtp is non-null.
        vm.debugOtp?.let { Text(stringResource(R.string.auth_test_mode_code, it), color = PbGreen, fontSize = 13.sp) }
        // The new PIN is exactly 4 digits here, while LoginScreen accepts 4 to 6.
        BpField(pin, { pin = it.filter(Char::isDigit).take(4) }, stringResource(R.string.auth_create_pin_hint), KeyboardType.NumberPassword, masked = true)
        BpField(confirm, { confirm = it.filter(Char::isDigit).take(4) }, stringResource(R.string.auth_confirm_pin), KeyboardType.NumberPassword, masked = true)
        // Enabled only when the code has at least 4 digits, the PIN has 4, and confirm equals it.
        // For example, pin 1234 with confirm 1243 keeps the button disabled.
        PrimaryButton(stringResource(R.string.auth_verify_secure),
            enabled = otp.length >= 4 && pin.length == 4 && confirm == pin, loading = vm.busy) {
            vm.setPin(otp, pin) { nav.navigate("identity") }
        }
        // Asks for a new code under the "register" purpose with an empty callback, so the screen
        // stays where it is.
        TextButton(onClick = { vm.resendOtp("register") {} }) { Text(stringResource(R.string.auth_resend_code)) }
    }
}

/** Test accounts the server offers for trying the app; none when it offers none. */
suspend fun loadDemoAccounts(): List<DemoAccount> =
    (BridgePayApi.demoAccounts() as? ApiResult.Ok)?.data ?: emptyList()

/** Round avatar: the picture at [avatarUrl], else the initials of [name]. */
@Composable
fun AvatarView(name: String, avatarUrl: String, size: Dp) {
    // Keyed on avatarUrl. A blank url skips the fetch, and any network or decode failure leaves
    // img null, which shows the initials instead.
    val img by produceState<ImageBitmap?>(null, avatarUrl) {
        if (avatarUrl.isNotBlank()) value = withContext(Dispatchers.IO) {
            runCatching { URL(avatarUrl).openStream().use { BitmapFactory.decodeStream(it)?.asImageBitmap() } }.getOrNull()
        }
    }
    // A light tint of PbGreen sits behind either the picture or the initials, clipped to a circle.
    Box(Modifier.size(size).clip(CircleShape).background(PbGreen.copy(alpha = 0.14f)), contentAlignment = Alignment.Center) {
        val b = img
        // Initials are the first letters of up to two words, after splitting on spaces and
        // dropping blanks, so "north side shop" gives "NS". An empty name shows no text. The font
        // size is size / 2.6, so 42 dp gives about 16.2 sp.
        if (b != null) Image(b, contentDescription = name, contentScale = ContentScale.Crop, modifier = Modifier.size(size))
        else Text(name.split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() },
            color = PbGreen, fontWeight = FontWeight.Bold, fontSize = (size.value / 2.6f).sp)
    }
}
