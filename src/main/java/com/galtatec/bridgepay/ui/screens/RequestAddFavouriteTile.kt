/*
 * Renders a favourites-list tile labelled with the add string. Tapping it first calls
 * vm.openAddFavourite("send") and then navigates to the "addfav" route.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.vm.AppViewModel

internal class RequestAddFavouriteTile(
    private val vm: AppViewModel,
    private val nav: NavController,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        val addLabel = stringResource(R.string.more_add)
        // The click lambda is remembered with vm and nav as keys, so the same instance is reused
        // across recompositions until either one changes.
        FavTile(
            addLabel,
            null,
            remember(vm, nav) {
                {
                    vm.openAddFavourite("send")
                    nav.navigate("addfav")
                }
            },
        )
    }
}
