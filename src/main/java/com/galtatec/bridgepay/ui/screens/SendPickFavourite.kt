package com.galtatec.bridgepay.ui.screens

import androidx.compose.runtime.MutableState
import com.galtatec.bridgepay.data.Favourite

internal class SendPickFavourite(private val f: Favourite,
  private val phoneDelegate: MutableState<String>) : () -> Unit {
  override fun invoke() {
    // Picking a favourite replaces the phone field with its ref.
    phoneDelegate.value = f.ref
  }
}
