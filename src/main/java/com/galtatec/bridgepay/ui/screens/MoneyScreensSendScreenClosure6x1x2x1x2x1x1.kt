package com.galtatec.bridgepay.ui.screens

import androidx.compose.runtime.MutableState
import com.galtatec.bridgepay.data.Favourite

internal class MoneyScreensSendScreenClosure6x1x2x1x2x1x1(private val f: Favourite,
  private val phoneDelegate: MutableState<String>) : () -> Unit {
  override fun invoke() {
    // Picking a favourite replaces the phone field with its ref.
    phoneDelegate.value = f.ref
  }
}
