package com.galtatec.bridgepay.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.shape.RoundedCornerShape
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

import kotlinx.coroutines.delay
import kotlin.math.abs

internal val PbGreen = Color(0xFF0A8C3E)
private val Charcoal = Color(0xFF1B2A31)
private val Muted = Color(0xFF8A929A)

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
                    ) { AuthScreensWelcomeScreenClosure4x2x1x5(panel, acc) }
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
