/*
 * Click handler that puts the favourite's ref into the phone input state, so composables reading
 * that state redraw.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.runtime.MutableState
import com.galtatec.bridgepay.data.Favourite

internal class AirtimePickFavourite(private val favourite: Favourite, private val phoneInput: MutableState<String>) : () -> Unit {
  override fun invoke() {
    phoneInput.value = favourite.ref
  }
}
