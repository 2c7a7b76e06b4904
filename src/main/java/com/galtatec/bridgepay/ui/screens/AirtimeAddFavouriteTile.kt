/*
 * Shows the "add" favourite tile for airtime. A tap records the airtime category on the view model
 * and then opens the add-favourite route.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.vm.AppViewModel

internal class AirtimeAddFavouriteTile(
    private val vm: AppViewModel,
    private val nav: NavController,
) {
  @Composable
  operator fun invoke(itemScope: LazyItemScope) {
    FavTile(
      stringResource(R.string.money_add),
      null,
      {
        // Runs before navigate, so the category is set by the time the add-favourite route opens.
        vm.openAddFavourite("airtime")
        nav.navigate("addfav")
      },
    )
  }
}
