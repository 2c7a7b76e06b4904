/*
 * Full-width primary continue button that navigates to the "sendmany_amounts" route, with its
 * enabled state driven by the recipient list it was built with.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.Recipient
import com.galtatec.bridgepay.ui.PrimaryButton

internal class SendToManyContinueButton(
    private val recipients: List<Recipient>,
    private val nav: NavController,
) {
    @Composable
    operator fun invoke() {
        // An empty list disables it, so a tap never reaches the amounts step without a recipient;
        // padding comes before height, so the button is 54dp tall inside a 20dp margin.
        PrimaryButton(
            text = stringResource(R.string.sendmany_continue),
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(20.dp)
                    .height(54.dp),
            enabled = recipients.isNotEmpty(),
            onClick = { nav.navigate("sendmany_amounts") },
        )
    }
}
