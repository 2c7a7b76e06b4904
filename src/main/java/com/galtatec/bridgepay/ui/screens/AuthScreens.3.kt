package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlin.math.abs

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
                navigationIcon = { AuthScreensAuthScaffoldClosure1x1(nav) },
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
