/*
 * Renders the add tile in a favourites list; a tap tells the view model which favourite kind to
 * add, then navigates to the add-favourite route.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.vm.AppViewModel

internal class SendAddFavouriteTile(
  private val vm: AppViewModel,
  private val favKind: String,
  private val nav: NavController
) {
  @Composable
  operator fun invoke(itemScope: LazyItemScope) {
    val label = stringResource(R.string.money_add)
    FavTile(label, null, {
      // Runs before navigate, so the kind is recorded first.
      vm.openAddFavourite(favKind)
      nav.navigate("addfav")
    })
  }
}
