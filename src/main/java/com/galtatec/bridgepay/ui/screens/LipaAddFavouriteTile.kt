/*
 * Renders an "Add" tile for a favourites list. Tapping it asks the view model to open the
 * add-favourite flow for the stored kind, then navigates to the "addfav" route.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.vm.AppViewModel

/**
 * The "Add" tile in the favourites list; opens the add-favourite flow for [favKind].
 */
internal class LipaAddFavouriteTile(
    private val vm: AppViewModel,
    private val favKind: String,
    private val nav: NavController,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // FavTile gets the localized label and null as its second argument, and openAddFavourite
        // runs before navigate within the same click.
        FavTile(
            stringResource(R.string.money_add),
            null,
            onClick = {
                vm.openAddFavourite(favKind); nav.navigate("addfav")
            },
        )
    }
}
