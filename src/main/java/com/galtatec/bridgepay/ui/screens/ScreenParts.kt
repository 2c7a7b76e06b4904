package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

/** Top-bar back arrow: pops this screen. */
@Composable
fun BackBtn(nav: NavController) {
    // popBackStack returns false and changes nothing when no entry can be popped, so on the start
    // destination the arrow does nothing.
    IconButton(onClick = { nav.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
}

/** Screen with a title bar and back arrow over a scrolling column of [content]. */
@Composable
fun MoneyScaffold(title: String, nav: NavController, content: @Composable ColumnScope.() -> Unit) {
    // The scaffold padding is applied before the 16 dp horizontal padding, so content starts below
    // the top bar and is then inset at the sides.
    Scaffold(topBar = { TopAppBar(title = { Text(title, fontWeight = FontWeight.Bold) }, navigationIcon = { BackBtn(nav) }) }) { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).padding(horizontal = 16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            content()
            // The 14 dp spacing also comes before this spacer, so the last item has 38 dp below
            // it.
            Spacer(Modifier.height(24.dp))
        }
    }
}
