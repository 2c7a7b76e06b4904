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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.ui.LanguageChip
import com.galtatec.bridgepay.ui.LocaleManager
import com.galtatec.bridgepay.ui.PrimaryButton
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
 * Each Triple holds an image, a title string and a subtitle string for one panel, in display
 * order.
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
    // Null, empty and whitespace-only input skip parsing.
    if (hex.isNullOrBlank()) return fallback
    // parseColor throws IllegalArgumentException on an unknown format, so runCatching turns any
    // parse failure into the fallback. Trimming first lets " #0A8C3E " parse.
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
    val lang = LocaleManager.currentTag(ctx)
    // Onboarding carousel — admin-authored panels are fetched only for the
    // "en" locale; otherwise, or when nothing usable comes back, the built-in
    // default panels are shown.
    var remote by remember { mutableStateOf<List<WelcomePanel>?>(null) }
    LaunchedEffect(lang) {
        // When the locale changes away from "en", clearing remote brings the defaults back.
        if (lang != "en") { remote = null; return@LaunchedEffect }
        val r = BridgePayApi.onboarding(lang)
        // An error or an empty list leaves remote as it was, so the default panels stay on screen.
        if (r is ApiResult.Ok && r.data.isNotEmpty()) remote = r.data.map { o ->
            WelcomePanel(null, o.imageUrl, o.title, o.subtitle, o.transition,
                1000L * o.durationSec.coerceAtLeast(2), o.accent, o.ctaText,
                o.redirectType, o.redirectPayload)
        }
    }
    val defaults = DEFAULT_PANEL_DATA.map { (img, title, sub) -> WelcomePanel(img, null, stringResource(title), stringResource(sub), "float", 5200L) }
    val panels = remote ?: defaults

    val pager = rememberPagerState(pageCount = { panels.size })
    // Auto-advance, waiting on each page for that panel's own `durationMs`.
    LaunchedEffect(panels) {
        // The first wait happens before any scroll, so the opening panel gets its own full
        // durationMs; 5200 ms is the fallback if the page index is past the end of a shorter list.
        delay(panels.getOrNull(pager.currentPage)?.durationMs ?: 5200L)
        while (true) {
            // Modulo wraps the last page back to page 0, so the carousel loops forever. panels is
            // never empty here, because remote is only set from a non-empty result and otherwise
            // defaults are used.
            pager.animateScrollToPage((pager.currentPage + 1) % panels.size)
            // The delay is read after the scroll finishes, so each wait uses the duration of the
            // panel now showing, not the one just left.
            delay(panels.getOrNull(pager.currentPage)?.durationMs ?: 5200L)
        }
    }

    // Settle progress for the newly visible page: whenever the current page
    // changes it snaps to 0 and eases back to 1.
    val settle = remember { Animatable(1f) }
    LaunchedEffect(pager.currentPage) {
        // The snap to 0 comes before the animation, so each newly current page replays the full
        // 760 ms ease from zero.
        settle.snapTo(0f)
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

        HorizontalPager(state = pager, modifier = Modifier.weight(1f).fillMaxWidth()) { page ->
            // Signed distance of this page from the current scroll position.
            val offset = (pager.currentPage - page) + pager.currentPageOffsetFraction
            // Any distance of 1 or more clamps to 0, so neighbouring pages are fully faded. At
            // offset 0.5, prog is 0.5, and smoothstep then gives 0.5 as well.
            val prog = 1f - abs(offset).coerceIn(0f, 1f)
            // Smoothstep eases the fade at both ends. At prog 0.25, slide is 0.0625 × 2.5 =
            // 0.15625.
            val slide = prog * prog * (3f - 2f * prog)   // smoothstep: 0 → off-screen, 1 → at rest
            // Only the current page plays the settle animation; other pages
            // sit at rest.
            val settleP = if (page == pager.currentPage) settle.value else 1f
            val panel = panels[page]

            Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
                // ── artwork, driven by the panel's transition, offset and settle ──
                FloatingScreen(panel.res, panel.url, panel.transition, offset, settleP,
                    Modifier.weight(1f).fillMaxWidth().padding(top = 30.dp, bottom = 14.dp))

                // ── headline + subtext: fade with the swipe and drift vertically
                // by the page offset ──
                Text(panel.title,
                    modifier = Modifier.padding(horizontal = 32.dp).graphicsLayer {
                        alpha = slide
                        // The title drifts 30 px for each unit of offset, so it moves by less than
                        // the artwork slides.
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
                    val acc = parseHex(panel.accent, PbGreen)
                    val link = LocalUriHandler.current
                    TextButton(
                        onClick = {
                            if (panel.redirectType == "url" && panel.redirectPayload.isNotBlank()) {
                                // runCatching keeps a URI that no handler can open from crashing
                                // the screen; that tap then does nothing.
                                runCatching { link.openUri(panel.redirectPayload) }
                            } else {
                                // Every redirect that is not "url", and a "url" redirect with a
                                // blank payload, falls back to the register route.
                                nav.navigate("register")
                            }
                        },
                        // Drifts further than the subtext (52 vs 44).
                        modifier = Modifier.graphicsLayer {
                            alpha = slide
                            translationY = 52f * offset
                        },
                    ) { AuthScreensWelcomeScreenClosure4x2x1x5(panel, acc)(this) }
                }
            }
        }

        // ── pager dots (active dot takes the current screen's accent) ────
        val activeColor = parseHex(panels.getOrNull(pager.currentPage)?.accent, PbGreen)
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
            PrimaryButton(stringResource(R.string.auth_create_account), onClick = { nav.navigate("register") })
            Spacer(Modifier.height(4.dp))
            TextButton(onClick = { nav.navigate("login") }, modifier = Modifier.fillMaxWidth()) { loginLabel() }
        }
    }
}


/**
 * Sets one page's transform from its pager offset and an entrance factor. At entrance 1 the
 * entrance term adds nothing to translationY. Unknown transition names get the deck effect.
 */
private fun floatingScreenLayer(
    pageOffset: Float,
    entrance: Float,
    transition: String,
    bob: State<Float>,
    graphicsLayer: GraphicsLayerScope,
) {
    val settled = pageOffset
    // Only the distance matters, clamped so pages two or more away behave like pages one away.
    // Offset -1.5 gives mag 1.
    val mag = abs(pageOffset).coerceIn(0f, 1f)
    // At entrance 0 the page sits 30px lower. The bob adds up to 10px per unit of its value.
    graphicsLayer.translationY = (1f - entrance) * 30f + floatingScreenBob(bob) * 10f
    when (transition) {
        "fade"  -> {
            val s = 0.92f + entrance * 0.08f
            graphicsLayer.scaleX = s
            graphicsLayer.scaleY = s
            // Pages don't just slide – they dissolve through each other.
            graphicsLayer.alpha = (1f - mag) * (0.2f + entrance * 0.8f)
        }
        "flip"  -> {
            // Scaling by density keeps the 3D perspective the same across screens. A small
            // distance would distort the page during rotation.
            graphicsLayer.cameraDistance = 20f * graphicsLayer.density
            // Uses the signed offset, so pages on either side turn in opposite directions, up to
            // 42 degrees at offset 1.
            graphicsLayer.rotationY = settled * 42f
            val s = 0.92f + entrance * 0.08f
            graphicsLayer.scaleX = s
            graphicsLayer.scaleY = s
            graphicsLayer.alpha = (1f - mag * 0.5f) * (0.4f + entrance * 0.6f)
        }
        "zoom"  -> {
            // A page bursts toward the viewer instead of gliding in.
            val s = (0.7f + 0.3f * (1f - mag)) * (0.85f + entrance * 0.15f)
            graphicsLayer.scaleX = s
            graphicsLayer.scaleY = s
            graphicsLayer.alpha = (0.3f + entrance * 0.7f) * (1f - mag * 0.7f)
        }
        "slide" -> {
            // Counters most of the pager's own slide. At offset 1 the page is shifted back 95% of
            // its width.
            graphicsLayer.translationX = -settled * graphicsLayer.size.width * 0.95f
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
            // Smoothstep with reveal 0.5 gives 0.5, and reveal 0.25 gives about 0.156. The card
            // stays small and faint until it is near centre.
            val eased = reveal * reveal * (3f - 2f * reveal) // smoothstep
            val s = (0.86f + eased * 0.14f) * (0.92f + entrance * 0.08f)
            graphicsLayer.scaleX = s
            graphicsLayer.scaleY = s
            graphicsLayer.translationX = -settled * graphicsLayer.size.width * 0.26f
            graphicsLayer.rotationZ = settled * 1.4f
            graphicsLayer.alpha = (0.35f + entrance * 0.65f) * eased
        }
    }
}

/**
 * Column scrolls, so tall forms stay reachable on small screens or when the keyboard is open.
 */
@Composable
private fun AuthScaffold(
    nav: NavController,
    content: @Composable ColumnScope.() -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Sign in") },
                navigationIcon = { AuthScreensAuthScaffoldClosure1x1(nav)() },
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
    val bob = rememberInfiniteTransition(label = "bob").animateFloat(
        0f, 1f, infiniteRepeatable(tween(4200, easing = LinearEasing), RepeatMode.Restart), label = "bob",
    )
    val remote by produceState<ImageBitmap?>(null, url) {
        if (res == null && !url.isNullOrBlank()) value = withContext(Dispatchers.IO) {
            runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it)?.asImageBitmap() } }.getOrNull()
        }
    }
    Box(modifier.graphicsLayer { floatingScreenLayer(pageOffset, entrance, transition, bob, this) },
        contentAlignment = Alignment.Center) {
        val img = remote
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
