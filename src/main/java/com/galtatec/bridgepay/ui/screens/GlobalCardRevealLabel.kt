/*
 * Draws the icon and text inside the button that reveals or hides card details. Both are chosen by
 * whether a card is currently revealed. A non-null revealed value means the details are showing,
 * and the label then includes the time left from revealLeft. The caller owns and updates both
 * states; this class only reads them.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.GlobalCard

// Content of the reveal/hide card details button; shows the remaining reveal time as m:ss.
internal class GlobalCardRevealLabel(
    private val revealed: MutableState<GlobalCard?>,
    private val revealLeft: MutableState<Int>,
) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        // While details are showing, the crossed-out eye marks the button as the hide action.
        Icon(
            if (revealed.value != null) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
            null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text(
            if (revealed.value != null) {
                // revealLeft is split into minutes and zero-padded seconds, so 125 becomes "2:05"
                // and 59 becomes "0:59".
                stringResource(
                    R.string.global_hide_card_details,
                    "%d:%02d".format(revealLeft.value / 60, revealLeft.value % 60),
                )
            } else {
                stringResource(R.string.global_see_card_details)
            },
        )
    }
}
