package com.galtatec.bridgepay.ui.screens

import androidx.compose.runtime.MutableState
import com.galtatec.bridgepay.data.Favourite

internal class SendRemoveFavourite(private val f: Favourite,
  private val removeFavDelegate: MutableState<Favourite?>) : () -> Unit {
  override fun invoke() {
    // Only records the pending removal; nothing is deleted here.
    removeFavDelegate.value = f
  }
}
