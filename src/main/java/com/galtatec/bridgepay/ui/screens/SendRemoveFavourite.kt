/*
 * A click handler that stores the given favourite in removeFavState; it deletes nothing itself.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.runtime.MutableState
import com.galtatec.bridgepay.data.Favourite

internal class SendRemoveFavourite(private val f: Favourite,
  private val removeFavState: MutableState<Favourite?>) : () -> Unit {
  override fun invoke() {
    removeFavState.value = f
  }
}
