/*
 * Renders a boost balance card as a lazy-list item: a title, the available amount in large type
 * with an eye toggle, and the limit underneath. Whether the amount is masked is held in a
 * MutableState passed in by the caller, so the flag lives outside this object. Tapping the icon
 * writes to that state, which recomposes the amount text and the icon together.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.BoostStatus
import com.galtatec.bridgepay.ui.formatMoney

// Header item showing the available boost amount, with a toggle that masks it.
internal class BoostOverdraftHeader(val status: BoostStatus,
    val cur: String,
    val hidden: MutableState<Boolean>) {
    /**
     * The invoke operator lets a caller draw the header by calling the instance like a function
     * with its item scope.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The two padding calls stack: 20dp on every side plus 4dp more on top, giving 24dp top
        // and 20dp elsewhere; background comes first, so the colour fills the padded area.
        Column(
            modifier = Modifier.fillMaxWidth().background(BoostBlue).padding(20.dp).padding(top = 4.dp),
        )
        {
            Text(stringResource(R.string.boostscr_available_bridgeboost), color = Color.White.copy(alpha = .85f), fontSize = 14.sp)
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // When masked, the currency code is followed by a fixed run of six bullets, so the
                // shown length never depends on the amount.
                Text(
                    if (hidden.value) "$cur \u2022\u2022\u2022\u2022\u2022\u2022" else formatMoney(status.available, cur),
                    color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Black
                )
                Spacer(Modifier.width(12.dp))
                // clip comes before clickable, so the touch ripple is circular.
                Icon(
                    if (hidden.value) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                    stringResource(R.string.boostscr_toggle),
                    tint = Color.White.copy(alpha = .9f),
                    modifier = Modifier.size(22.dp).clip(CircleShape).clickable { hidden.value = !hidden.value })
            }
            Spacer(Modifier.height(4.dp))
            // The limit is formatted with the same currency and passed as a format argument to the
            // string resource; the toggle never masks it.
            Text(
                stringResource(R.string.boostscr_bridgeboost_limit, formatMoney(status.limit, cur)), color = Color.White.copy(alpha = .85f), fontSize = 13.sp
            )
        }
    }
}
