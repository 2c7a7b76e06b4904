/*
 * Draws an animated splash screen in Compose. One 0-to-1 intro value plays once over 1700 ms, and
 * each element takes its own staggered slice of it: the lockup fades, scales and slides in, two
 * rings expand, a line grows, and the tagline and spinner fade in. A looping transition supplies
 * four independent values that keep the glow, sparks, gloss sweep and spinner moving after the
 * intro ends. A background Canvas, a centred Column and a bottom spinner are stacked in one Box,
 * and all of them read the same derived progress values.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtatec.bridgepay.R
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * PesaBridge splash — eased intro (lockup fade/scale-in with a repeating gloss sweep), then a
 * breathing glow, orbiting sparks and a bottom spinner on a white screen.
 */
@Composable
fun BridgeSplash() {
    // Remembered so that recomposition keeps the current progress instead of restarting from 0.
    val intro = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        // These control points push most of the motion into the early part of the 1700 ms, so the
        // staged thresholds below are reached sooner than elapsed time alone suggests.
        intro.animateTo(1f, tween(1700, easing = CubicBezierEasing(0.16f, 1f, 0.3f, 1f)))
    }
    // One soft tap as the emblem lands — the only tactile moment in the splash.
    val haptic = LocalHapticFeedback.current
    // Keyed on Unit, so this runs once per entry into composition; if the screen leaves before 560
    // ms, the delay is cancelled and no tap fires.
    LaunchedEffect(Unit) {
        delay(560)
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }
    val inf = rememberInfiniteTransition(label = "amb")
    val spin by inf.animateFloat(
        0f, 1f, infiniteRepeatable(tween(1100, easing = LinearEasing)), label = "spin",
    )
    // delayMillis applies on every repeat, and gloss is held at 0 during it. That parks the band
    // off the left edge of the image, so the 700 ms pause between sweeps shows nothing.
    val gloss by inf.animateFloat(0f, 1f, infiniteRepeatable(tween(2600, delayMillis = 700, easing = LinearEasing)), label = "gloss")
    // One full revolution in radians every 16 s. It drives both the spark positions and their
    // twinkle phase.
    val orbit by inf.animateFloat(0f, 2 * PI.toFloat(), infiniteRepeatable(tween(16000, easing = LinearEasing)), label = "orbit")
    // Reverse mode makes this rise and fall smoothly, from 0 to 1 and back over 4400 ms, instead
    // of snapping back to 0.
    val breathe by inf.animateFloat(0f, 1f, infiniteRepeatable(tween(2200, easing = FastOutSlowInEasing), RepeatMode.Reverse), label = "br")

    // Each value below is p shifted by a start point, divided by a span and clamped. For example,
    // at p = 0.5: logoP ≈ 0.83, ring1 ≈ 0.57, ring2 ≈ 0.33, sparkA ≈ 0.13, and lineP and tagP are
    // still 0. The logo completes at p = 0.6 and the tagline exactly at p = 1.
    val p = intro.value
    val logoP = ((p) / 0.6f).coerceIn(0f, 1f)
    val ring1 = ((p - 0.16f) / 0.6f).coerceIn(0f, 1f)
    val ring2 = ((p - 0.3f) / 0.6f).coerceIn(0f, 1f)
    val lineP = ((p - 0.52f) / 0.34f).coerceIn(0f, 1f)
    val tagP = ((p - 0.68f) / 0.32f).coerceIn(0f, 1f)
    val sparkA = ((p - 0.45f) / 0.4f).coerceIn(0f, 1f)
    // Settle: a small sine wobble on top of the linear scale-in, ending exactly at 1.
    val springScale = 0.82f + 0.18f * logoP + 0.03f * (1f - logoP) * sin(logoP * PI).toFloat()

    Box(Modifier.fillMaxSize().background(Color.White), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            // The centre sits at 42% of the height rather than the middle. The glow's alpha is
            // scaled by logoP, so it stays invisible until the logo starts to appear.
            val c = Offset(size.width / 2f, size.height * 0.42f)
            // Breathing radiance — acts independently; its max (0.11) sits below the gloss peak.
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(BrandGreen.copy(alpha = (0.07f + breathe * 0.04f) * logoP), Color.Transparent),
                    center = c, radius = size.minDimension * (0.45f + breathe * 0.12f),
                ),
                radius = size.minDimension * (0.45f + breathe * 0.12f),
                center = c,
            )
            // Expanding rings (arrival).
            if (ring1 > 0f) drawCircle(
                GreenBright.copy(alpha = 0.30f * (1f - ring1)),
                radius = size.minDimension * (0.10f + 0.34f * ring1),
                center = c,
                style = Stroke(width = 2.2f),
            )
            // Starts later and ends wider than ring1 (0.50 versus 0.44 of minDimension). Its alpha
            // falls to 0 on completion, and the guard skips drawing before it starts.
            if (ring2 > 0f) drawCircle(
                BrandGreen.copy(alpha = 0.22f * (1f - ring2)),
                radius = size.minDimension * (0.10f + 0.40f * ring2),
                center = c,
                style = Stroke(width = 1.6f),
            )
            // Orbiting sparks.
            SPARKS.forEach { s ->
                val a = s.ang + orbit
                // The vertical term uses 0.9 × the angle and a 0.85 squash, so each spark wanders
                // on a drifting loop rather than a fixed ellipse.
                val pos = Offset(c.x + cos(a) * s.rad * size.minDimension, c.y + sin(a * 0.9f) * s.rad * size.minDimension * 0.85f)
                // tw stays within 0–1, and each spark's seed offsets its phase. Multiplying by
                // sparkA keeps every spark hidden until p passes 0.45.
                val tw = (0.5f + 0.5f * sin(orbit * 3f + s.seed)) * sparkA
                // A faint halo at twice the radius is drawn first, and the brighter core is drawn
                // over it.
                drawCircle(BrandGreen.copy(alpha = tw * 0.18f), radius = s.sz * 2f, center = pos)
                drawCircle(GreenBright.copy(alpha = tw * 0.5f), radius = s.sz, center = pos)
            }
        }

        // This Column is centred in the Box by contentAlignment.
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // Brand lockup — intro fade/scale + repeating gloss sweep.
            Image(
                painter = painterResource(R.drawable.pb_lockup),
                contentDescription = "PesaBridge",
                modifier = Modifier
                    .width(252.dp)
                    .graphicsLayer {
                        // At logoP = 0 the image is transparent, scaled to 0.82 and shifted 20 px
                        // down; all three settle together as logoP reaches 1.
                        alpha = logoP; scaleX = springScale; scaleY = springScale
                        translationY = 20f * (1f - logoP)
                    }
                    .drawWithContent {
                        drawContent()
                        // The sweep is drawn only once p passes 0.5, when the logo is already
                        // about 83% faded in.
                        if (p > 0.5f) {
                            // x runs from −0.35 to 1.35 of the width, so the 140 px diagonal band
                            // starts and ends outside the image. SrcAtop limits the white
                            // highlight to pixels the image has already drawn.
                            val x = gloss * size.width * 1.7f - size.width * 0.35f
                            drawRect(
                                Brush.linearGradient(
                                    colorStops = arrayOf(
                                        0f to Color.Transparent, 0.42f to Color.Transparent,
                                        0.50f to Color.White.copy(alpha = 0.55f), 0.58f to Color.Transparent,
                                        1f to Color.Transparent,
                                    ),
                                    start = Offset(x - 70f, 0f), end = Offset(x + 70f, size.height),
                                ),
                                blendMode = BlendMode.SrcAtop,
                            )
                        }
                    },
            )
            // These spacers set the fixed gaps between the lockup, the line and the tagline.
            Spacer(Modifier.height(14.dp))
            // Growing green line.
            Canvas(Modifier.width(150.dp).height(3.dp)) {
                // The line grows outward from the centre, from 0 to the full 150 dp. Its stroke
                // equals the canvas height, and round caps soften the ends.
                val w = size.width * lineP
                drawLine(
                    brush = Brush.horizontalGradient(listOf(GreenBright, BrandGreen)),
                    start = Offset((size.width - w) / 2f, size.height / 2f),
                    end = Offset((size.width + w) / 2f, size.height / 2f),
                    strokeWidth = size.height, cap = StrokeCap.Round,
                )
            }
            Spacer(Modifier.height(16.dp))
            // The tagline fades to 72% of Charcoal and rises 8 px as tagP goes from 0 to 1.
            Text(
                text = stringResource(R.string.splash_tagline),
                modifier = Modifier.graphicsLayer { translationY = 8f * (1f - tagP) },
                color = Charcoal.copy(alpha = 0.72f * tagP),
                fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
                letterSpacing = 2.4.sp,
                textAlign = TextAlign.Center,
            )
        }

        // Calm spinner near the bottom.
        Canvas(Modifier.align(Alignment.BottomCenter).padding(bottom = 64.dp).size(26.dp).graphicsLayer { alpha = tagP }) {
            // One full turn every 1100 ms. The 300° arc with a sweep gradient leaves a fading
            // tail, and tagP keeps the spinner hidden until late in the intro.
            rotate(spin * 360f, pivot = center) {
                drawArc(
                    brush = Brush.sweepGradient(listOf(Color.Transparent, BrandGreen.copy(alpha = 0.35f), GreenBright)),
                    startAngle = 0f, sweepAngle = 300f, useCenter = false,
                    style = Stroke(width = 2.6f, cap = StrokeCap.Round),
                )
            }
        }
    }
}

/**
 * Fourteen sparks, with successive angles about 2.4 rad apart so that neighbours spread around the
 * circle. rad cycles 0.30 to 0.58 in steps of 0.07 through i % 5, sz cycles 1.6, 2.5 and 3.4 px,
 * and seed staggers the twinkle.
 */
private val SPARKS = List(14) { i ->
    Spark(
        ang = i * 2.39996f,
        rad = 0.30f + (i % 5) * 0.07f,
        seed = i * 1.7f, sz = 1.6f + (i % 3) * 0.9f,
    )
}

/**
 * BrandGreen is used for the glow, ring2, the spark halos, the line's end and the spinner.
 * GreenBright supplies the brighter accents.
 */
private val BrandGreen = Color(0xFF0A8C3E)
private val GreenBright = Color(0xFF18B255)
private val Charcoal = Color(0xFF2A3842)
